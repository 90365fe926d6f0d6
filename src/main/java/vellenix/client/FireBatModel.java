/*
 * Bat-shaped entity model with a hanging pose and a flying pose. layer() defines the mesh and the
 * 64 by 64 texture layout, the constructor looks the parts up by the same names, and m_6973_ poses
 * them each frame. Each wing is a child of the body and each tip a child of its wing, so rotations
 * carry down the chain and m_7695_ only has to draw the head and body.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.FireBatEntity;

public class FireBatModel extends EntityModel<FireBatEntity> {
    /**
     * Layer location used by the renderer to bake this model from the definition in layer().
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.parse("thaumcraft:fire_bat"), "main");

    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart right;
    private final ModelPart left;
    private final ModelPart rightTip;
    private final ModelPart leftTip;

    public FireBatModel(ModelPart root) {
        // These names must match the ones created in layer(), and the tips are found under their
        // wings.
        head = root.m_171324_("head");
        body = root.m_171324_("body");
        right = body.m_171324_("right");
        left = body.m_171324_("left");
        rightTip = right.m_171324_("tip");
        leftTip = left.m_171324_("tip");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3, -3, -3, 6, 6, 6), PartPose.f_171404_);
        head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-4, -6, -2, 3, 4, 1), PartPose.f_171404_);
        // The left ear reuses the right ear's texture region, mirrored.
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171480_().m_171481_(1, -6, -2, 3, 4, 1), PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-3, 4, -3, 6, 12, 6)
                .m_171514_(0, 34).m_171481_(-5, 16, 0, 10, 6, 1), PartPose.f_171404_);
        // The right wing extends toward negative x and the left toward positive x, with each tip
        // pivoting at its wing's outer end, 12 units out.
        for (boolean left : new boolean[] {false, true}) {
            PartDefinition wing = body.m_171599_(left ? "left" : "right", CubeListBuilder.m_171558_().m_171514_(42, 0).m_171555_(left).m_171481_(left ? 2 : -12, 1, 1.5F, 10, 16, 1), PartPose.f_171404_);
            wing.m_171599_("tip", CubeListBuilder.m_171558_().m_171514_(24, 16).m_171555_(left).m_171481_(left ? 0 : -8, 1, 0, 8, 12, 1), PartPose.m_171419_(left ? 12 : -12, 1, 1.5F));
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(FireBatEntity bat, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
        // Pitch and yaw arrive in degrees and are converted with pi / 180.
        head.f_104203_ = pitch * 0.017453292F;
        // A hanging head is turned upside down about z, which reverses the sense of yaw, so the
        // yaw is subtracted from pi.
        head.f_104204_ = bat.hanging() ? 3.1415927F - yaw * 0.017453292F : yaw * 0.017453292F;
        head.f_104205_ = bat.hanging() ? 3.1415927F : 0;
        head.m_104227_(0, bat.hanging() ? -2 : 0, 0);
        // A hanging bat flips its body over and folds its wings at fixed angles; only the right
        // side is set here.
        if (bat.hanging()) {
            right.m_104227_(-3, 0, 3);
            left.m_104227_(3, 0, 3);
            body.f_104203_ = 3.1415927F;
            right.f_104203_ = -0.15707964F;
            right.f_104204_ = -1.2566371F;
            rightTip.f_104204_ = -1.7278761F;
            left.f_104203_ = right.f_104203_;
        } else {
            right.m_104227_(0, 0, 0);
            left.m_104227_(0, 0, 0);
            // In flight the body tilts 45 degrees forward, with a bob of up to 0.15 radians driven
            // by age.
            body.f_104203_ = 0.7853982F + Mth.m_14089_(age * 0.1F) * 0.15F;
            body.f_104204_ = 0;
            // Wings flap up to pi / 4 either way, and the tips follow at half that angle.
            right.f_104204_ = Mth.m_14089_(age * 1.3F) * 3.1415927F / 4;
            rightTip.f_104204_ = right.f_104204_ / 2;
        }
        // The left side mirrors the right in both poses.
        left.f_104204_ = -right.f_104204_;
        leftTip.f_104204_ = -rightTip.f_104204_;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        head.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        body.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
