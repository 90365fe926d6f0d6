/*
 * Builds the golem's parts from fixed cube data and poses them in two methods. m_6839_ sets the
 * arm angles from either the attack timer or the walk cycle. m_6973_ handles head visibility and
 * angles, the legs, and the cloth and cloak panels. Each animated angle is assigned outright
 * rather than added to, so values do not build up between calls. The arms are the only parts with
 * children: the shoulder cubes, which ride on each arm's rotation.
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
import net.minecraft.util.Mth;

import vellenix.content.EldritchGolemEntity;

public class EldritchGolemModel extends HierarchicalModel<EldritchGolemEntity> {
    /**
     * Baked from a fresh create() per instance, so the angles written below belong to this model
     * alone.
     */
    private final ModelPart root = create().m_171564_();

    /**
     * Adds a cube named name under parent and returns the new part so children can be added to it;
     * x and z rotations are settable, y is always 0, and mirror flips the texture.
     */
    private static PartDefinition box(PartDefinition parent, String name, int u, int v, boolean mirror, float x, float y, float z, float w, float h, float d, float px, float py, float pz, float rx, float rz) {
        return parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror).m_171481_(x, y, z, w, h, d), PartPose.m_171423_(px, py, pz, rx, 0F, rz));
    }

    public static LayerDefinition create() {
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();

        box(root, "cloak1", 0, 47, false, -5F, 1.5F, 4F, 10F, 12F,  1F, 0F,  0F, -2.5F, 0.1396263F, 0F);
        box(root, "cloak2", 0, 59, false, -5F, 13.5F, 1.7F, 10F, 4F, 1F, 0F, 0F, -2.5F, 0.3069452F, 0F);
        box(root, "cloak3", 0, 37, false, -5F, 17.5F, -0.8F, 10F, 4F, 1F, 0F, 0F, -2.5F, 0.4465716F, 0F);
        // i of -1 and 1 give the names "cloak_clasp-1" (corner x -5) and "cloak_clasp1" (corner x
        // 3).
        for (int i : new int[]{-1,1}) box(root, "cloak_clasp"+i,  0, 43, false, i < 0 ? -5F : 3F,   0.5F,   2F,  2F,  1F,  3F, 0F, 0F, -2.5F, 0.1396263F, 0F);

        // head and headless are separate parts, and m_6973_ shows exactly one of them.
        box(root, "head", 47, 12, false, -3.5F, -6F, -2.5F, 7F, 7F, 5F, 0F, 4.5F, -3.8F, -0.1047198F, 0F);
        box(root, "headless", 26, 16, false, -2F, -2F, -2F, 4F, 4F, 4F, 0F,   0F,   -5F, -0.1047198F, 0F);
        box(root, "collar_left", 75, 50, false, 3.5F, -0.5F, -7F, 1F, 4F, 10F, 0F, 0F, -2.5F, 0.8377580F, 0F);
        box(root, "collar_right", 67, 50, false, -4.5F, -0.5F, -7F, 1F, 4F, 10F, 0F, 0F, -2.5F, 0.8377580F, 0F);
        // Same naming: "collar-1" sits at z -7 and "collar1" at z 2.
        for (int i : new int[]{-1,1}) box(root, "collar"+i, 77, 59, false, -3.5F, -0.5F, i < 0 ? -7F : 2F, 7F, 4F, 1F, 0F, 0F, -2.5F, 0.8377580F, 0F);
        box(root, "collar_black", 22, 0, false, -3.5F,   0F,  -6F, 7F, 1F, 8F, 0F, 0F, -2.5F, 0.8377580F, 0F);
        box(root, "cloth0", 114, 52, false, -3F, 3.2F, -3.5F,  6F,  10F, 1F, 0F,    0F, -2.5F, 0.1745329F, 0F);
        // cloth1, cloth2 and the cloaks are built with the x rotations that m_6973_ adds its swing
        // to, so a swing of 0 leaves them at exactly these angles.
        box(root, "cloth1", 114, 39, false, -1F, 1.5F, -3.5F,  6F,   6F, 1F, -2F, 12.0F,   0F, -0.1047198F, 0F);
        box(root, "cloth2", 114, 47, false, -1F, 8.5F, -1.5F,  6F,   3F, 1F, -2F,   11F,   0F, -0.3316126F, 0F);
        box(root, "torso",  34, 45, false, -5F, 2.5F,   -3F, 10F, 10F, 6F, 0F,    0F, -2.5F, 0.1745329F, 0F);

        // Side -1 builds the right half and side 1 the mirrored left; the arm pivot x is side × 5,
        // and the hip and leg pivots use side × 2.
        for (int side : new int[]{-1,1}) {
            boolean mirror = side > 0;
            String s = mirror ? "left" : "right";
            var arm = box(root, "arm_"+s, 78, 32, mirror, mirror ? -0.5F : -3.5F, 1.5F, -2F, 4F, 13F, 5F, side*5F, 3F, -2F, 0F, -side*0.1047198F);
            // The shoulder cubes are children of the arm with a zero pivot offset, so they turn
            // about the arm's own pivot and follow each arm swing.
            box(arm, "shoulder",   0,  0, mirror, mirror ? 0.3F : -4.3F,   -1F, -3F, 4F,  5F, 7F, 0F, 0F, 0F,  0F, -side*1.1868240F);
            box(arm, "shoulder0", 56, 31, mirror, mirror ? -0.5F : -4.5F, -1.5F, -2.5F, 5F, 6F, 6F, 0F, 0F, 0F, 0F, 0F);
            box(arm, "shoulder1",  0, 23, mirror,  mirror ? 2.3F : -3.3F,   4F, -2.5F, 1F,  2F, 6F, 0F, 0F, 0F,  0F, -side*1.1868240F);
            box(arm, "shoulder2",  0, 12, mirror, mirror ? 0.3F : -2.3F,    4F,   -3F, 2F,  3F, 7F, 0F, 0F, 0F,  0F, -side*1.1868240F);
            box(root, "back_"+s,   96,  7, false, mirror ? -2F : 0F, 2.5F, -2.5F, 2F, 2F, 5F, side*2,   12.0F, 0F, 0F, -side*0.1396263F);
            box(root, "waist1_"+s, 96, 14, false, mirror ? -2F : -3F, -0.5F, -2.5F, 5F, 3F, 5F, side*2,   12.0F, 0F, 0F, -side*0.1396263F);
            box(root, "waist2_"+s,116, 13, false,   mirror ? 2F : -3F,  2.5F, -2.5F, 1F, 4F, 5F, side*2,   12.0F, 0F, 0F, -side*0.1396263F);
            // waist3 inverts the mirror flag, so its texture is flipped on the right side instead
            // of the left.
            box(root, "waist3_"+s,114,  5, !mirror,  mirror ? 0F : -2F, 2.5F, -2.5F, 2F, 3F, 5F, side*2,   12.0F, 0F, 0F, -side*0.1396263F);
            box(root, "leg_"+s,    79, 19, false, mirror ? -1.5F : -2.5F, 2.5F, -2.0F, 4F, 9F, 4F, side*2,   12.5F, 0F, 0F,  0F);
        }

        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override public ModelPart m_142109_() { return this.root; }

    @Override
    public void m_6973_(EldritchGolemEntity golem, float limbSwing, float amount, float ageInTicks, float netHeadYaw, float headPitch) {
        var head = this.root.m_171324_("head");
        var headless = this.root.m_171324_("headless");
        head.f_104207_ = !golem.headless();
        headless.f_104207_ = golem.headless();
        // While spawnTimer is positive the head has no yaw and a pitch of half the timer in
        // degrees, which reaches 0 when the timer does; headless is not touched and keeps its
        // previous angles.
        if (golem.spawnTimer() > 0) {
            head.f_104204_ = 0F;
            head.f_104203_ = (golem.spawnTimer() / 2) * 0.017453292F;
        } else {
            // The head follows a quarter of the look yaw and half the pitch, while headless
            // follows both fully; 0.017453292 converts degrees to radians, so a 40-degree yaw
            // turns the head 10 degrees.
            head.f_104204_ = (netHeadYaw / 4F) * 0.017453292F;
            head.f_104203_ = (headPitch / 2F) * 0.017453292F;
            headless.f_104204_ = netHeadYaw * 0.017453292F;
            headless.f_104203_ = headPitch * 0.017453292F;
        }
        // The legs use opposite phases of one cosine with amplitude 1.4 × amount, so one leg is
        // forward while the other is back.
        this.root.m_171324_("leg_right").f_104203_ = Mth.m_14089_(limbSwing * 0.4662f) * 1.4f * amount;
        this.root.m_171324_("leg_left").f_104203_ = Mth.m_14089_(limbSwing * 0.4662f + (float)Math.PI) * 1.4f * amount;
        // The smaller of two opposite cosines is minus the absolute cosine, so value is never
        // positive and peaks twice per stride; at limbSwing 0 it is -1.4 × amount.
        float value = Math.min(Mth.m_14089_(limbSwing * 0.44f), Mth.m_14089_(limbSwing * 0.44f + (float) Math.PI)) * 1.4f * amount;
        this.root.m_171324_("cloth1").f_104203_ = value - 0.1047198F;
        this.root.m_171324_("cloth2").f_104203_ = value - 0.3316126F;
        // The cloak panels move a third as far as the cloth and in the opposite direction, each
        // about its built angle.
        this.root.m_171324_("cloak1").f_104203_ = -value / 3F + 0.1396263F;
        this.root.m_171324_("cloak2").f_104203_ = -value / 3F + 0.3069452F;
        this.root.m_171324_("cloak3").f_104203_ = -value / 3F + 0.4465716F;
    }

    @Override
    public void m_6839_(EldritchGolemEntity golem, float limbSwing, float amount, float partialTick) {
        float left, right;
        if (golem.attackTimer() > 0) {
            // (attackTimer - partialTick) % 10 - 5, taken absolutely, runs 0 to 5 over 10 ticks;
            // re-centring and dividing by 2.5 gives -1 to 1, so both arms move together between
            // -3.5 and -0.5. A timer of 10 gives -0.5, and a timer of 5 gives -3.5.
            left = right = -2F + 1.5F * (Math.abs((((float) golem.attackTimer()) - partialTick) % 10F - 5F) - 2.5F) / (5F / 2F);
        } else {
            // Outside an attack the arms swing against each other at frequency 0.4, slower than
            // the legs' 0.4662, with amplitude equal to amount.
            right = Mth.m_14089_(limbSwing * 0.4f + (float)Math.PI) * amount;
            left = Mth.m_14089_(limbSwing * 0.4f) * amount;
        }
        this.root.m_171324_("arm_right").f_104203_ = right;
        this.root.m_171324_("arm_left").f_104203_ = left;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        this.root.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
        this.root.m_171324_("cloth1").m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}
