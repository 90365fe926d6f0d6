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

import vellenix.content.PechEntity;

/**
 * Small hunched pech: big head, stooped body with a pouch on its back, short legs and long arms.
 * The renderer hangs the held item on the right arm.
 */
public class PechModel extends EntityModel<PechEntity> {
    /**
     * Must match the layer id the renderer bakes this model from.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.parse("thaumcraft:pech"), "main");

    private final ModelPart head;
    private final ModelPart body;
    public final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public PechModel(ModelPart root) {
        head = root.m_171324_("head");
        body = root.m_171324_("body");
        rightArm = root.m_171324_("right_arm");
        leftArm = root.m_171324_("left_arm");
        rightLeg = root.m_171324_("right_leg");
        leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -7, -4, 8, 7, 8), PartPose.m_171419_(0, 9, -1));
        // The body leans forward about 17 degrees; the pouch rides on its back.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-4, 0, -2.5F, 8, 8, 5), PartPose.m_171423_(0, 10, 0, 0.3F, 0, 0));
        body.m_171599_("pouch", CubeListBuilder.m_171558_().m_171514_(26, 32).m_171481_(-3, 1, 2.5F, 6, 6, 3), PartPose.f_171404_);
        for (boolean left : new boolean[] {false, true}) {
            // The left limbs reuse the right texture mirrored.
            float side = left ? 1 : -1;
            root.m_171599_(left ? "left_arm" : "right_arm", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171555_(left).m_171481_(-1.5F, -1, -1.5F, 3, 10, 3), PartPose.m_171419_(4.5F * side, 11, 0));
            root.m_171599_(left ? "left_leg" : "right_leg", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171555_(left).m_171481_(-1.5F, 0, -1.5F, 3, 6, 3), PartPose.m_171419_(2 * side, 18, 0));
        }
        // The texture must be 64x64 for these uv offsets.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(PechEntity pech, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
        // 0.017453292 is π/180, turning the degree inputs into radians.
        head.f_104204_ = yaw * 0.017453292F;
        head.f_104203_ = pitch * 0.017453292F;
        float stride = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount;
        // Legs swing opposite each other with amplitude 1.4 times the stride.
        rightLeg.f_104203_ = 1.4F * stride;
        leftLeg.f_104203_ = -1.4F * stride;
        // Arms swing against the legs and sway a little while idle.
        float sway = Mth.m_14031_(age * 0.067F) * 0.05F;
        rightArm.f_104203_ = -stride + sway;
        leftArm.f_104203_ = stride - sway;
        // The roll stays between 0 and 0.1 radians. The left arm mirrors it outward.
        rightArm.f_104205_ = Mth.m_14089_(age * 0.09F) * 0.05F + 0.05F;
        leftArm.f_104205_ = -rightArm.f_104205_;
        // A swing (attack or trade) lifts the right arm and brings it down over half a second.
        if (f_102608_ > 0) {
            // sin(πt) peaks at t = 0.5, so the arm is lifted by up to 1.2 radians mid-swing.
            rightArm.f_104203_ -= Mth.m_14031_(f_102608_ * (float) Math.PI) * 1.2F;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // The pouch is a child of body, so it draws with the body and needs no entry here.
        for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        }
    }
}
