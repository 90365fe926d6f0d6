/*
 * Builds and animates a hooded, cloaked figure for the guardian and warden mobs. create() lays out
 * a mesh of cuboids on a 128 by 64 texture, and the constructor bakes it and keeps handles to the
 * parts that move. A separate one-box eye mesh is baked outside the root, so it is drawn only
 * through renderEye. m_6973_ sets rotations each frame from head angles, per-entity arm lift and
 * tick time. m_7695_ draws the root with its alpha scaled by the public opacity field, which
 * callers such as the guardian renderer set before drawing.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

import vellenix.content.EldritchGuardianEntity;
import vellenix.content.EldritchWardenEntity;

public class EldritchGuardianModel<T extends Mob> extends HierarchicalModel<T> {

    private final ModelPart root;
    private final ModelPart eye, hood, leftArm, rightArm, front, cloak, leftSide, rightSide;
    /**
     * Multiplies alpha in m_7695_; it is public and mutable, so on a shared model a value stays in
     * place until someone resets it.
     */
    public float opacity = 1;

    public EldritchGuardianModel() {
        root = create().m_171564_();
        MeshDefinition eyeMesh = new MeshDefinition();
        // The eye box matches the hood's cuboid and pivot exactly, but it lives in its own mesh
        // rather than under root, so m_7695_ never draws it.
        box(eyeMesh.m_171576_(), "eye", 0, 0, -4, -8, -4, 8, 8, 8, 0, -6, 0, 0, 0, 0);
        eye = LayerDefinition.m_171565_(eyeMesh, 128, 64).m_171564_().m_171324_("eye");
        // These lookups by name must match the names given in create(); the arms, front, cloak and
        // sides are the parts m_6973_ moves.
        hood = root.m_171324_("hood");
        leftArm = root.m_171324_("left_arm");
        rightArm = root.m_171324_("right_arm");
        front = root.m_171324_("front");
        cloak = root.m_171324_("cloak");
        leftSide = root.m_171324_("left_side");
        rightSide = root.m_171324_("right_side");
    }

    /**
     * Adds one named cuboid at offset (x, y, z) with size (w, h, d) and texture origin (u, v),
     * posed at pivot (px, py, pz) with rotations (rx, ry, rz), and returns the new part so further
     * parts can hang under it.
     */
    private static PartDefinition box(PartDefinition root, String name, int u, int v,
                                      float x, float y, float z, float w, float h, float d,
                                      float px, float py, float pz, float rx, float ry, float rz) {
        return root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d),
                PartPose.m_171423_(px, py, pz, rx, ry, rz));
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Builds four belt pieces named by sign and index, e.g. s = 1, i = 1 gives "belt_1_1" at x
        // 4, y 8; like the chest, back and hood, they share pivot (0, -6, 0) so torso and head
        // line up.
        for (int s : new int[]{-1, 1}) for (int i = 0; i < 2; i++) {
            box(root, "belt_" + s + "_" + i, 76, 44, s < 0 ? -5 : 4, i == 0 ? 4 : 8, -3, 1, 3, 6, 0, -6, 0, 0, 0, 0);
        }
        box(root, "belt_front", 56, 55, -4, 8, -3, 8, 4, 1, 0, -6, 0, 0, 0, 0);
        box(root, "chest", 56, 45, -4, 1, -4, 8, 7, 2, 0, -6, 0, 0, 0, 0);
        box(root, "back", 36, 45, -4, 1, 2, 8, 11, 2, 0, -6, 0, 0, 0, 0);

        PartDefinition hood = box(root, "hood", 40, 12, -4, -8, -4, 8, 8, 8, 0, -6, 0, 0, 0, 0);
        // The folds are children of the hood, so they follow the rotations m_6973_ sets on it.
        box(hood, "fold1", 36, 28, -3.5f, -8.7f, 2, 7, 7, 3, 0, 0, 0, -0.2268928f, 0, 0);
        box(hood, "fold2", 22, 19, -3, -9, 2.5f, 6, 6, 3, 0, 0, 0, -0.3490659f, 0, 0);
        box(hood, "fold3", 40, 4, -2.5f, -9.7f, 3.5f, 5, 5, 3, 0, 0, 0, -0.5759587f, 0, 0);

        // Runs once per side: s = -1 builds the right parts and s = 1 the left, mirroring x
        // offsets and negating y and z rotations so the two sides are symmetric.
        for (int s : new int[]{-1, 1}) {
            String side = s < 0 ? "right" : "left";
            float pivot = s * 5;
            float shoulderFromX = s < 0 ? -3.5f : -1.5f;
            CubeListBuilder shoulder = CubeListBuilder.m_171558_().m_171514_(56, 35);
            if (s > 0) shoulder.m_171480_();
            root.m_171599_(side + "_shoulder",
                    shoulder.m_171481_(shoulderFromX, -2.5f, -2.5f, 5, 5, 5),
                    PartPose.m_171423_(pivot, -4, 0, -0.3665191f, -s * 0.122173f, -s * 0.0349066f));
            box(root, side + "_shoulder_top", 110, 37, s < 0 ? -5.5f : 3.5f, -2.5f, -3.5f, 2, 1, 7, pivot, -4, 0, -0.3665191f, -s * 0.3141593f, -s * 0.4363323f);
            for (int i = 0; i < 3; i++)
                box(root, side + "_shoulder_plate" + i, i == 0 ? 110 : 94, 45, s < 0 ? -4.5f + i : 3.5f - i, i == 0 ? -1.5f : i == 1 ? 1.5f : 3.5f, -3.5f, 1, i == 0 ? 4 : 3, 7, pivot, -4, 0, -0.3665191f, -s * 0.3141593f, -s * 0.4363323f);

            float toArm = s < 0 ? -3 : -1;
            // The lower and upper pieces sit under the arm with a zero pose, so they swing with it
            // when m_6973_ sets its rotation.
            PartDefinition arm = box(root, side + "_arm", 72, 8, toArm, 2.5f, -1.5f, 4, 10, 5, pivot, -4, 0, -0.9599311f, -s * 0.1047198f, -s * 0.1919862f);
            box(arm, "lower", 76, 28, toArm, 9.5f, 3.5f, 4, 3, 3, 0, 0, 0, 0, 0, 0);
            box(arm, "upper", 76, 23, toArm, 6.5f, 3.5f, 4, 3, 2, 0, 0, 0, 0, 0, 0);

            for (int i = 0; i < 3; i++) {
                box(root, side + "_leg_front" + i, i == 2 ? 6 : 0, i == 1 ? 47 : 43, s < 0 ? -3 : 1, 0.5f + i * 2, -3.5f + i, 2, 3, 1, s * 2, 6, 0, -0.4363323f, 0, 0);
                box(root, side + "_leg_back" + i, 0, 18, s < 0 ? -3 : -2, 0.5f + i * 2, 2.5f - i, 5, 3, 1, s * 2, 6, 0, 0.4363323f, 0, 0);
            }
            box(root, side + "_hip", 0, 22, s < 0 ? -2.5f : 1.5f, 0.5f, -2.5f, 1, 4, 5, s * 2, 6, 0, 0, 0, -s * 0.4363323f);
            // Each side panel is a three-link chain: middle pivots at y 5, the bottom of the
            // 5-tall top box, and end at y 3, the bottom of the 3-tall middle box, so the links
            // hinge end to end.
            PartDefinition side2 = box(root, side + "_side", 0, 54, 0, 0, -0.5f, 1, 5, 5, s * 4.5f, 9.5f, -2, 0, 0, -s * 0.122173f);
            PartDefinition side3 = box(side2, "middle", 0, 35, 0, 0, -0.5f, 1, 3, 5, 0, 5, 0, 0, 0, -s * 0.296706f);
            box(side3, "end", 24, 35, 0, 0, -0.5f, 1, 3, 5, 0, 3, 0, 0, 0, -s * 0.5235988f);
        }

        // Front and cloak chains follow the same pattern (front is 8 tall with middle's pivot at
        // 8, cloak is 18 tall with middle's pivot at 18); cloth() finds the links by the names
        // "middle" and "end", so those names must stay.
        PartDefinition front = box(root, "front", 16, 45, -3, 0, -0.5f, 6, 8, 1, 0, 5.5f, -3, 0, 0, 0);
        PartDefinition go = box(front, "middle", 16, 54, -3, 0, -0.5f, 6, 4, 1, 0, 8, 0, 0, 0, 0);
        box(go, "end", 32, 59, -3, 0, -0.5f, 6, 4, 1, 0, 4, 0, 0, 0, 0);

        PartDefinition cloak = box(root, "cloak", 106, 0, 0, 0, -0.5f, 10, 18, 1, -5, -6, 4, 0, 0, 0);
        PartDefinition tunic = box(cloak, "middle", 106, 19, 0, 0, -0.5f, 10, 4, 1, 0, 18, 0, 0, 0, 0);
        box(tunic, "end", 106, 24, 0, 0, -0.5f, 10, 4, 1, 0, 4, 0, 0, 0, 0);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Scales the eye by 1.01 so its faces sit just outside the hood's identical box; push and pop
     * keep that scale from reaching the caller, and the overlay is the fixed OverlayTexture
     * constant rather than a caller value.
     */
    public void renderEye(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(1.01f, 1.01f, 1.01f);
        eye.m_104301_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Head yaw and pitch are converted with the same Mth constant; the eye copies both so it
        // turns with the hood even though it is drawn separately.
        hood.f_104204_ = netHeadYaw * Mth.f_14135_;
        hood.f_104203_ = headPitch * Mth.f_14135_;
        eye.f_104203_ = hood.f_104203_;
        eye.f_104204_ = hood.f_104204_;
        // Arm lift comes from the guardian or warden fields and is 0 for any other mob type.
        float leftLift = entity instanceof EldritchGuardianEntity g ? g.leftArmLift
                : entity instanceof EldritchWardenEntity w ? w.leftArmLift : 0;
        float rightLift = entity instanceof EldritchGuardianEntity g ? g.rightArmLift
                : entity instanceof EldritchWardenEntity w ? w.rightArmLift : 0;
        // Each arm rests at -1 minus its lift, plus a 0.08-scaled wave of tick time; the left
        // arm's +20 tick shift keeps the two arms out of step.
        leftArm.f_104203_ = -1 - leftLift + Mth.m_14031_((ageInTicks + 20) / 10f) * 0.08f;
        rightArm.f_104203_ = -1 - rightLift + Mth.m_14031_(ageInTicks / 10f) * 0.08f;
        // Front and cloak sway on the field that head pitch drives on the hood, while the sides
        // use the horizontal mode; the sides' opposite outer values and tick shifts of +10 and -5
        // make them swing as a mirrored, out-of-phase pair.
        cloth(front, ageInTicks, 8, -0.15f, 0.12f, 0.13f, 0.14f, false);
        cloth(cloak, ageInTicks, 7, 0.2f, 0.08f, 0.1f, 0.12f, false);
        cloth(leftSide, ageInTicks + 10, 8, -0.2f, 0.12f, 0.13f, 0.14f, true);
        cloth(rightSide, ageInTicks - 5, 8, 0.2f, 0.12f, 0.13f, 0.14f, true);
    }

    /**
     * Sets, rather than adds to, rotations down a chain of root, its "middle" child and that
     * child's "end", replacing the poses from create(). The middle, child and leaf arguments are
     * the amplitudes for those three links in that order. Each link's wave lags its parent by 5
     * ticks and only the top link gets the fixed outer offset, so the chain ripples from the top
     * down.
     */
    private static void cloth(ModelPart root, float age, float period, float outer,
                              float middle, float child, float leaf, boolean horizontal) {
        ModelPart middlePart = root.m_171324_("middle");
        ModelPart leafPart = middlePart.m_171324_("end");
        float outerA = outer + Mth.m_14031_(age / period) * middle;
        float middleA = Mth.m_14031_((age - 5) / period) * child;
        float leafA = Mth.m_14031_((age - 10) / period) * leaf;
        if (horizontal) {
            root.f_104205_ = outerA;
            middlePart.f_104205_ = middleA;
            leafPart.f_104205_ = leafA;
        } else {
            root.f_104203_ = outerA;
            middlePart.f_104203_ = middleA;
            leafPart.f_104203_ = leafA;
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        // Only the root tree is drawn here, with alpha scaled by opacity; the eye needs its own
        // renderEye call.
        root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay,
                red, green, blue, alpha * opacity);
    }
}
