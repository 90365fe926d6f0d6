/*
 * Builds the crab's part tree from fixed cube data, then poses that tree on each animation call
 * from the entity and its walk-cycle values. definition() makes the layer that the root field is
 * baked from. m_6973_ looks parts up by the same names, so a name changed in one place must change
 * in the other. At animation time it writes only rotation and visibility fields, and offsets stay
 * as built.
 */
package vellenix.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

import vellenix.content.EldritchCrabEntity;

public class EldritchCrabModel extends HierarchicalModel<EldritchCrabEntity> {
    /**
     * The tree is baked from a fresh definition() for each model instance, so the angles m_6973_
     * writes belong to this instance alone.
     */
    private final ModelPart root = definition().m_171564_();

    /**
     * Adds one cube named name as a direct child of root, with texture origin (u, v), corner (x,
     * y, z) and size w×h×d relative to a pivot at (px, py, pz); only x and y rotations are
     * settable, z is fixed at 0, and mirror flips the cube's texture.
     */
    private static void part(PartDefinition root, String name, int u, int v, float x, float y, float z, int w, int h, int d, float px, float py, float pz, float rx, float ry, boolean mirror) {
        var cube = CubeListBuilder.m_171558_().m_171514_(u, v);
        if (mirror) cube.m_171480_();
        root.m_171599_(name, cube.m_171481_(x, y, z, w, h, d), PartPose.m_171423_(px, py, pz, rx, ry, 0F));
    }

    public static LayerDefinition definition() {
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();
        part(root, "shell",   0,  0, -4.5F, -4.5F, -0.4F,   9,  9,   9,  0F, 18F, 0F, 0.1047198F, 0F, false);
        part(root, "tail",  64,  0,   -4F,   -4F, -0.4F,   8,  8,   8,  0F, 18F, 0F, 0.1047198F, 0F, false);
        part(root, "torso",  0, 18, -3.5F, -3.5F, -6.066667F,   7,  7,   6,  0F, 18F, 0F, 0.0523599F, 0F, false);
        part(root, "head",   0, 31, -2.5F,   -2F, -8.066667F,   5,  5,   2,  0F, 18F, 0F, 0F,        0F, false);
        part(root, "mouth",  0, 38,   -2F, -1.5F, -9.066667F,   4,  4,   1,  0F, 18F, 0F, 0F,        0F, false);
        // Side -1 builds the "right" parts and side 1 the "left"; most pivot x values are
        // multiplied by side so the halves sit about x = 0, and only the left claw base and upper
        // claw are mirrored.
        for (int side : new int[]{-1,1}) {
            String s = side < 0 ? "right" : "left";
            part(root, s+"_claw_base",  0, 55,   -2F, -2.5F, -3.066667F,   4,  5,   3, side*6F,   17F, -7F,  0, 0F, side > 0);
            part(root, s+"_claw_upper", 0, 47,   -2F,   -1F, -5.066667F,   4,  3,   5, side*6F, 15.5F, -10F, 0, 0F, side > 0);
            part(root, s+"_claw_lower", 14, 54, -1.5F,   -1F, -4.066667F,   3,  2,   5, side*6F, 18.5F, -10F, 0.3141593F, 0F, false);
            // The arms are not plain mirrors: the right one has pivot (-3, 17, -4) and cube z
            // -5.066667, the left (4, 17, -5) and z -4.066667, and each is yawed by -side times
            // the same angle.
            part(root, s+"_arm", 44, 4, -1F, -1F, side < 0 ? -5.066667F : -4.066667F, 2, 2, 6, side < 0 ? -3F : 4F, 17F, side < 0 ? -4F : -5F,  0, -side*0.7504916F, false);
            // i picks the leg row (0 pivots at z -1.5, 1 at z -3.5) and j the segment (0 a 6×2×2
            // bar from texture row 0, 1 a 2×5×2 post from row 4); e.g. side 1, i 1, j 1 gives
            // "left_leg_1_1" with corner x 3 and pivot (4, 20, -3.5).
            for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) {
                boolean depth = i == 1;
                float dx = side < 0 ? (depth ? -5F : -4.5F) : (j == 0 ? (depth ? -1F : -1.5F) : (depth ? 3F : 2.5F));
                part(root, s+"_leg_"+i+"_"+j, 36, j == 0 ? 0 : 4, dx, j == 0 ? -1F : 1F, depth ? -1.066667F : -0.9F, j == 0 ? 6 : 2, j == 0 ? 2 : 5, 2, side*4F, 20F, depth ? -3.5F : -1.5F, 0, 0, false);
            }
        }
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override public ModelPart m_142109_() { return this.root; }

    @Override
    public void m_6973_(EldritchCrabEntity crab, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.root.m_171324_("shell").f_104207_ = crab.hasHelm();
        this.root.m_171324_("tail").f_104207_ = !crab.hasHelm();
        for (int side : new int[]{-1,1}) {
            String s = side < 0 ? "right" : "left";
            for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) {
                var part = this.root.m_171324_(s+"_leg_"+i+"_"+j);
                // The swing is a cosine of the walk cycle; row 1 is shifted by π so the two rows
                // move in opposition, and a limbSwingAmount of 0 makes it 0, leaving only the rest
                // angles below.
                float rotation = -Mth.m_14089_(limbSwing * 0.6662F * 2f + (i == 0 ? 0F : (float) Math.PI)) * 0.4F * limbSwingAmount;
                // Both segments of a leg share a pivot and get the same angles, so they move as
                // one; at rest a right front leg (side -1, i 0) gets y 0.2094395 and z 0.4363323,
                // the back row flips the y term, and side 1 negates everything.
                part.f_104204_ = -side * ((i == 0 ? 1F : -1F) * 0.2094395F + rotation);
                part.f_104205_ = -side * (0.4363323F + rotation);
            }
            // The claws idle on the entity's tick counter rather than the walk cycle, and the
            // divisors 4 and 4.1 keep the two sides drifting out of step.
            float mod = Mth.m_14031_(crab.f_19797_ / (side < 0 ? 4.0F : 4.1F));
            // The lower claw oscillates by ±0.25 around the 0.3141593 it was built with, and the
            // upper claw by ±0.125 with the opposite sign per side.
            this.root.m_171324_(s+"_claw_lower").f_104203_ = 0.3141593F + side * mod * 0.25F;
            this.root.m_171324_(s+"_claw_upper").f_104203_ = -side * mod * 0.125F;
        }
        // Shell and tail get the same sway even though only one is visible, so switching
        // visibility never shows a stale angle; y gets twice the z value.
        float tailRot = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount * 0.125F;
        for (String s : new String[]{"shell", "tail"}) {
            var part = this.root.m_171324_(s);
            part.f_104204_ = tailRot * 2f;
            part.f_104205_ = tailRot;
        }
    }
}
