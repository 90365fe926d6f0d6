/*
 * Builds a tentacle from a base, a chain of segments, an orb and a bulb. m_6973_ must run before
 * each draw: it fills the per-segment pitch and roll arrays and stores the height and burial
 * offset. m_7695_ stacks the base, size - 1 segments, then the orb and bulb. Before each segment,
 * and once more before the orb and bulb, it shrinks the pose to 0.88 and shifts it -0.5 on y, so
 * the chain tapers.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.util.Mth;

import vellenix.content.TaintacleEntity;

public class TaintacleModel<T extends TaintacleEntity> extends EntityModel<T> {

    private final ModelPart base;
    private final ModelPart segment;
    private final ModelPart orb;
    private final ModelPart bulb;

    /**
     * One entry per segment, size - 1 in all; a size of 1 gives no segments, and a size below 1
     * throws here.
     */
    private final float[] pitch;
    private final float[] roll;

    /**
     * Copied from the last entity passed to m_6973_ and read in m_7695_.
     */
    private float height;
    private float buried;

    public TaintacleModel(int size) {
        pitch = new float[size - 1];
        roll = new float[size - 1];

        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();

        root.m_171599_("base", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -4, -4, 8, 8, 8), PartPose.f_171404_);
        root.m_171599_("segment", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-4, -4, -4, 8, 8, 8), PartPose.f_171404_);

        root.m_171599_("orb", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-2, -2, -2, 4, 4, 4), PartPose.f_171404_);
        root.m_171599_("bulb", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-6, -6, -6, 12, 12, 12), PartPose.f_171404_);

        var parts = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();

        base = parts.m_171324_("base");
        segment = parts.m_171324_("segment");
        orb = parts.m_171324_("orb");
        bulb = parts.m_171324_("bulb");
    }

    @Override
    public void m_6973_(T e, float walkPos, float walkSpeed, float partial, float yRot, float xRot) {
        height = e.m_20206_();
        var burying = height * 10;
        // Offset shrinks linearly over height * 10 ticks: for height 3, tick 15 of 30 gives 1.5,
        // and tick 30 gives 0.
        buried = e.f_19797_ < burying ? (burying - e.f_19797_) / burying * height : 0;

        var instability = 0.0125f;
        // Agitated taintacles flail faster
        var agitation = e.agitated() ? 3 : 1 - instability;
        // Subtracts 0.0125 only when attackCooldown and f_20916_ are both at or below zero;
        // otherwise adds it.
        var flail = e.flailIntensity() + (e.attackCooldown() <= 0 && e.f_20916_ <= 0 ? -instability : instability);
        var amp = 0.15f * flail;
        for (var i = 0; i < pitch.length; i++) {
            // Phase drops half a radian per segment, so the sway travels along the chain. Roll
            // amplitude is 0.1 / flail, so stronger flailing shrinks the roll while the pitch
            // grows.
            pitch[i] = amp * Mth.m_14031_(partial * 0.1f * agitation - i / 2.0f);
            roll[i] = 0.1f / flail * Mth.m_14031_(partial * 0.15f - i / 2.0f);
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer verts, int light, int overlay,
                               float r, float g, float b, float a) {
        pose.m_85836_();

        // Height exactly 3 lifts by 0.6, and any other height by 1.2, plus the burial offset. The
        // scale then normalises to height 3, so height 4.5 scales by 1.5.
        pose.m_85837_(0, (height == 3.0f ? 0.6 : 1.2) + buried, 0);
        pose.m_85841_(height / 3, height / 3, height / 3);

        pose.m_85837_(0, 0.75, 0);
        base.m_104306_(pose, verts, light, overlay, r, g, b, a);

        for (var y = 0; y < pitch.length; y++) {
            // These transforms are never popped per segment, so they compound: segment n draws at
            // 0.88^(n+1) of the base, rotated about its shifted pivot on top of all earlier
            // rotations.
            pose.m_85841_(0.88f, 0.88f, 0.88f);
            pose.m_85837_(0, -0.5, 0);
            pose.m_252781_(Axis.f_252403_.m_252961_(roll[y]));
            pose.m_252781_(Axis.f_252529_.m_252961_(pitch[y]));
            segment.m_104306_(pose, verts, light, overlay, r, g, b, a);
        }

        pose.m_85841_(0.88f, 0.88f, 0.88f);
        pose.m_85837_(0, -0.5, 0);
        // Orb and bulb render at full brightness
        orb.m_104306_(pose, verts, 15728880, overlay, r, g, b, a);
        bulb.m_104306_(pose, verts, 15728880, overlay, r, g, b, a);

        // Closes the only push, undoing every transform accumulated above.
        pose.m_85849_();
    }
}
