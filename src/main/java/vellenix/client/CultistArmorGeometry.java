/*
 * Builds the baked cube geometry for the cultist armor models. Each bake starts from a fresh
 * skeleton of seven named parts. `robe` or `plate` then hangs named cubes off those parts through
 * the two `box` helpers. The outer-layer flag picks torso pieces over inner-layer extras, and
 * `plate`'s leader flag switches in ornate variants. The finished mesh is baked with a fixed 128
 * by 64 size.
 */
package vellenix.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import vellenix.content.CultistEquipment;

class CultistArmorGeometry {
    private final MeshDefinition mesh = new MeshDefinition();
    /**
     * Every piece hangs off this root, and `bake` creates a new instance each time, so pieces from
     * one style or layer never end up in another's mesh.
     */
    private final PartDefinition root = mesh.m_171576_();

    private CultistArmorGeometry() {
        // Creates the parts that pieces attach to. `box` looks up its parent by name, so any part
        // used as a parent below must be created here first.
        for (String name : new String[]{"head", "hat", "body"}) {
            root.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        // Arm pivots sit 5 units either side of centre at height 2, and leg pivots 1.9 units
        // either side at height 12; the x offsets given to `box` for limb pieces are relative to
        // these pivots.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
    }

    /**
     * `ROBE` gets the robe pieces. Any other style, `BOOTS` included, goes to `plate`, and only
     * `LEADER` turns on the leader extras.
     */
    static ModelPart bake(CultistEquipment.Style style, boolean outerLayer) {
        var geometry = new CultistArmorGeometry();
        if (style == CultistEquipment.Style.ROBE) {
            geometry.robe(outerLayer);
        } else {
            geometry.plate(outerLayer, style == CultistEquipment.Style.LEADER);
        }
        return LayerDefinition.m_171565_(geometry.mesh, 128, 64).m_171564_();
    }

    /**
     * Adds one cube under the named parent. `u` and `v` pick its texture offset, the next six
     * values give its corner and size relative to its pivot, and the pivot and three angles (in
     * radians) set its pose; `mirror` flips its texture. For example, 0.4363323 is 25 degrees,
     * 0.7853982 is 45 and 3.141593 is 180.
     */
    private void box(String parent, String name, int u, int v, float x, float y, float z,
                     float width, float height, float depth, float pivotX, float pivotY,
                     float pivotZ, float pitch, float yaw, float roll, boolean mirror) {
        var cubes = CubeListBuilder.m_171558_()
                .m_171514_(u, v)
                .m_171555_(mirror)
                .m_171481_(x, y, z, width, height, depth);
        root.m_171597_(parent).m_171599_(name, cubes,
                PartPose.m_171423_(pivotX, pivotY, pivotZ, pitch, yaw, roll));
    }

    /**
     * Shorthand for a cube that is not rotated or mirrored and whose pivot sits at its parent's
     * origin.
     */
    private void box(String parent, String name, int u, int v, float x, float y, float z,
                     float width, float height, float depth) {
        box(parent, name, u, v, x, y, z, width, height, depth, 0, 0, 0, 0, 0, 0, false);
    }

    private void robe(boolean outerLayer) {
        // The hood tails start higher and pitch further on each step: hood2 to hood4 are pitched
        // -13, -20 and -33 degrees.
        box("head", "hood1", 16, 7, -4.5F, -9, -4.6F, 9, 9, 9);
        box("head", "hood2", 52, 13, -4, -9.7F, 2, 8, 9, 3, 0, 0, 0, -0.2268928F, 0, 0, false);
        box("head", "hood3", 52, 14, -3.5F, -10, 3.5F, 7, 8, 3, 0, 0, 0, -0.3490659F, 0, 0, false);
        box("head", "hood4", 53, 15, -3, -10.7F, 3.5F, 6, 7, 3, 0, 0, 0, -0.5759587F, 0, 0, false);

        box("body", "belt", 16, 55, -4, 7, -3, 8, 5, 1);
        // `belt_back` uses the same texture offset as `belt` and is yawed 180 degrees, so the same
        // face is shown turned around at the back.
        box("body", "belt_back", 16, 55, -4, 7, -4, 8, 5, 1, 0, 0, 0, 0, 3.141593F, 0, false);
        box("body", "belt_left", 16, 36, 4, 8, -3, 1, 3, 6);
        box("body", "belt_right", 16, 36, -5, 8, -3, 1, 3, 6);

        // The outer layer, which the chest slot selects, gets the torso front and back pieces. The
        // inner layer gets the leg pouch and the hanging flaps instead.
        if (outerLayer) {
            box("body", "chest", 16, 25, -4, 1, -3, 8, 6, 1);
            box("body", "ornament", 56, 50, -2.5F, 1, -4, 5, 7, 1);
            box("body", "scroll", 78, 25, -2, 9.5F, 4, 8, 3, 3, 0, 0, 0, 0, 0, 0.1919862F, false);

            box("body", "back", 36, 45, -4, 1, 1.9F, 8, 11, 2);
            box("body", "book", 81, 16, 1, 0, 4, 5, 7, 2, 0, 0, 0, 0, 0, 0.7679449F, false);
            box("body", "cloth_left", 108, 38, 2.1F, 0.5F, -3.5F, 2, 8, 1, 0, 0, 0, 0, 0, 0, true);
            box("body", "cloth_right", 108, 38, -4.1F, 0.5F, -3.5F, 2, 8, 1);
        } else {
            box("left_leg", "pouch", 100, 20, 3.5F, 0.5F, -2.5F, 3, 6, 5, 0, 0, 0, 0, 0, -0.122173F, false);

            // `frontOrigin` places the 3-wide front flaps at x -3..0 and 0..3, and `backOrigin`
            // places the 4-wide back flaps at -4..0 and 0..4, so each pair spans the body.
            // `front2` shares `front1`'s pivot but pitches -19 degrees instead of -6, so the lower
            // piece flares further.
            for (boolean left : new boolean[]{false, true}) {
                String suffix = left ? "left" : "right";
                float frontOrigin = left ? 0 : -3;

                box("body", "front1_" + suffix, 108, 38, 0, 0, 0, 3, 8, 1,
                        frontOrigin, 11, -2.9F, -0.1047198F, 0, 0, left);
                box("body", "front2_" + suffix, 108, 47, 0, 7.5F, 1.7F, 3, 3, 1,
                        frontOrigin, 11, -2.9F, -0.3316126F, 0, 0, left);

                float backOrigin = left ? 0 : -4;
                box("body", "back1_" + suffix, 118, 16, 0, 0, 0, 4, 8, 1,
                        backOrigin, 11.5F, 2.9F, 0.1047198F, 0, 0, !left);
                // `back2` (1 wide) and `back3` (3 wide) split the 4-wide back flap. On the right,
                // `back2` sits at -4..-3 and `back3` at -3..0; on the left, `back3` sits at 0..3
                // and `back2` at 3..4, so the narrow piece is at the outer edge on both sides.
                box("body", "back2_" + suffix, 123, 9, left ? 3 : 0, 7.8F, -0.9F, 1, 2, 1,
                        backOrigin, 11.5F, 2.9F, 0.2268928F, 0, 0, left);
                box("body", "back3_" + suffix, 120, 12, left ? 0 : 1, 7.8F, -0.9F, 3, 3, 1,
                        backOrigin, 11.5F, 2.9F, 0.2268928F, 0, 0, !left);
            }
        }

        // Arm and leg pieces are added for both layers. `lateral` flips the sign of each roll so
        // the two sides mirror each other: the right `shoulder_top` rolls +25 degrees and the left
        // one -25.
        for (boolean left : new boolean[]{false, true}) {
            String arm = left ? "left_arm" : "right_arm";
            String leg = left ? "left_leg" : "right_leg";
            float lateral = left ? -1 : 1;

            // Each left x offset is the right one plus 2 (for example -1.5 against -3.5 for a
            // 5-wide cube). That centres the left piece at +1 and the right piece at -1 from its
            // arm pivot.
            box(arm, "shoulder", 16, 45, left ? -1.5F : -3.5F, -2.5F, -2.5F, 5, 5, 5,
                    0, 0, 0, 0, 0, 0, !left);
            box(arm, "sleeve", 88, 39, left ? -1.5F : -3.5F, 2.5F, -2.5F, 5, 7, 5,
                    0, 0, 0, 0, 0, 0, left);
            box(arm, "arm2", 76, 32, left ? -1 : -3, 5.5F, 2.5F, 4, 4, 2);
            box(arm, "arm3", 88, 32, left ? -0.5F : -2.5F, 3.5F, 2.5F, 3, 2, 1);
            box(arm, "shoulder_top", 56, 25, left ? 3.5F : -5.5F, -2.5F, -3.5F, 2, 1, 7,
                    0, 0, 0, 0, 0, lateral * 0.4363323F, false);
            box(arm, "shoulder1", 56, 33, left ? 3.5F : -4.5F, -1.5F, -3.5F, 1, 4, 7,
                    0, 0, 0, 0, 0, lateral * 0.4363323F, false);
            box(arm, "shoulder2", 40, 33, left ? 2.5F : -3.5F, 1.5F, -3.5F, 1, 3, 7,
                    0, 0, 0, 0, 0, lateral * 0.4363323F, false);
            box(arm, "shoulder3", 40, 33, left ? 1.5F : -2.5F, 3.5F, -3.5F, 1, 3, 7,
                    0, 0, 0, 0, 0, lateral * 0.4363323F, false);

            // `leg4` to `leg6` each sit 2 lower and 1 further along z than the one before, and all
            // are pitched -25 degrees.
            box(leg, "leg4", 76, 38, left ? 1 : -3, 0.5F, -3.5F, 2, 3, 1,
                    0, 0, 0, -0.4363323F, 0, 0, left);
            box(leg, "leg5", 76, 42, left ? 1 : -3, 2.5F, -2.5F, 2, 3, 1,
                    0, 0, 0, -0.4363323F, 0, 0, left);
            box(leg, "leg6", 82, 38, left ? 1 : -3, 4.5F, -1.5F, 2, 3, 1,
                    0, 0, 0, -0.4363323F, 0, 0, left);
            box(leg, "panel", 116, 25, left ? 1.5F : -2.5F, 0.5F, -2.5F, 1, 4, 5,
                    0, 0, 0, 0, 0, lateral * 0.4363323F, false);
            // `side1` to `side3` roll 7, 17 and 30 degrees, and each later piece starts lower and
            // nearer the middle (left x 1.5, 0.5, -1.4).
            box(leg, "side1", 116, 42, left ? 1.5F : -2.5F, 0.5F, -2.5F, 1, 5, 5,
                    0, 0, 0, 0, 0, lateral * 0.122173F, false);
            box(leg, "side2", 116, 34, left ? 0.5F : -1.5F, 5.5F, -2.5F, 1, 3, 5,
                    0, 0, 0, 0, 0, lateral * 0.296706F, false);
            box(leg, "side3", 116, 1, left ? -1.4F : 0.4F, 8.4F, -2.5F, 1, 3, 5,
                    0, 0, 0, 0, 0, lateral * 0.5235988F, false);
        }
    }

    /**
     * Every plate style gets the helmet, belt and limb pieces. `outerLayer` adds torso pieces, and
     * `leader` chooses between the ornate and plain torso, extra shoulder edges, a gauntlet ridge
     * and different leg guards.
     */
    private void plate(boolean outerLayer, boolean leader) {
        box("head", "helmet", 41, 8, -4.5F, -9, -4.5F, 9, 9, 9);

        box("body", "belt", 56, 55, -4, 8, -3, 8, 4, 1);
        box("body", "belt_left", 76, 44, 4, 8, -3, 1, 3, 6);
        box("body", "belt_right", 76, 44, -5, 8, -3, 1, 3, 6);

        if (outerLayer) {
            // The leader chest is 2 deep starting at -3.8, so it spans z -3.8..-1.8 instead of
            // -3..-2.
            box("body", "chest", 56, 45, -4, 1, leader ? -3.8F : -3, 8, 7, leader ? 2 : 1);
            box("body", "back", 36, 45, -4, 1, 2, 8, 11, 2);
            if (leader) {
                box("body", "upper_belt_left", 76, 44, 4, 4, -3, 1, 3, 6);
                box("body", "upper_belt_right", 76, 44, -5, 4, -3, 1, 3, 6);
                box("body", "ornament", 76, 53, -2.5F, 3, -4.8F, 5, 5, 1);

                // The four collar pieces share one pivot at z -2.5 and one 13-degree pitch, so
                // they tilt together as a single frame.
                box("body", "collar_back", 17, 26, -4.5F, -1.5F, 7, 9, 4, 1,
                        0, 0, -2.5F, 0.2268928F, 0, 0, false);
                box("body", "collar_right", 17, 11, -5.5F, -1.5F, -3, 1, 4, 11,
                        0, 0, -2.5F, 0.2268928F, 0, 0, false);
                box("body", "collar_left", 17, 11, 4.5F, -1.5F, -3, 1, 4, 11,
                        0, 0, -2.5F, 0.2268928F, 0, 0, false);
                box("body", "collar_front", 17, 31, -4.5F, -1.5F, -3, 9, 4, 1,
                        0, 0, -2.5F, 0.2268928F, 0, 0, false);

                for (boolean left : new boolean[]{false, true}) {
                    String side = left ? "left" : "right";
                    box("body", "chest_cloth_" + side, 20, 47, left ? 1.5F : -4.5F, 1.2F, -4.5F, 3, 9, 1,
                            0, 0, 0, 0.0663225F, 0, 0, left);
                    box("body", "leg_cloth_" + side, 20, 55, 0, 0, 0, 3, 8, 1,
                            left ? 1.5F : -4.5F, 10.4F, -3.9F, -0.0349066F, 0, 0, left);
                }

                // The leader cloak pieces share a pivot at z 3 and pitch 8, about 17.6 and about
                // 25.6 degrees. The plain cloak below reuses these angles but pivots at -4.5, 1.3,
                // 4.2, with its cube corners adjusted to match.
                box("body", "cloak1", 0, 47, -4.5F, 2, 1, 9, 12, 1, 0, 0, 3, 0.1396263F, 0, 0, false);
                box("body", "cloak2", 0, 59, -4.5F, 14, -1.3F, 9, 4, 1, 0, 0, 3, 0.3069452F, 0, 0, false);
                box("body", "cloak3", 0, 59, -4.5F, 17, -3.7F, 9, 4, 1, 0, 0, 3, 0.4465716F, 0, 0, false);
                box("body", "cloak_left", 0, 43, 2.5F, 1, -1, 2, 1, 3, 0, 0, 3, 0.1396263F, 0, 0, false);
                box("body", "cloak_right", 0, 43, -4.5F, 1, -1, 2, 1, 3, 0, 0, 3, 0.1396263F, 0, 0, false);
            } else {
                box("body", "tabard", 114, 52, -3, 1.2F, -3.5F, 6, 10, 1);

                // A single 6-wide front flap replaces the robe's pair. It has the same split as
                // the robe: `front2` shares `front1`'s pivot and pitches -19 degrees against -6.
                box("body", "front1", 120, 39, 0, 0, 0, 6, 8, 1,
                        -3, 11, -3.5F, -0.1047198F, 0, 0, false);
                box("body", "front2", 100, 37, 0, 7.5F, 1.8F, 6, 3, 1,
                        -3, 11, -3.5F, -0.3316126F, 0, 0, false);

                box("body", "cloak1", 0, 47, 0, 0, 0, 9, 12, 1, -4.5F, 1.3F, 4.2F, 0.1396263F, 0, 0, false);
                box("body", "cloak2", 0, 59, 0, 11.7F, -2, 9, 4, 1, -4.5F, 1.3F, 4.2F, 0.3069452F, 0, 0, false);
                box("body", "cloak3", 0, 59, 0, 15.2F, -4.2F, 9, 4, 1, -4.5F, 1.3F, 4.2F, 0.4465716F, 0, 0, false);
                box("body", "cloak_left", 0, 43, 2.5F, 1, 2, 2, 1, 3, 0, 0, 0, 0.1396263F, 0, 0, false);
                box("body", "cloak_right", 0, 43, -4.5F, 1, 2, 2, 1, 3, 0, 0, 0, 0.1396263F, 0, 0, false);
            }
        }

        for (boolean left : new boolean[]{false, true}) {
            String arm = left ? "left_arm" : "right_arm";
            String leg = left ? "left_leg" : "right_leg";
            float lateral = left ? -1 : 1;

            box(arm, "shoulder", 56, 35, left ? -1.5F : -3.5F, -2.5F, -2.5F, 5, 5, 5);
            // The shoulder pieces roll 45 degrees, with the sign set by `lateral` so the two sides
            // lean opposite ways.
            box(arm, "shoulder1", 0, 0, left ? 1.3F : -4.3F, -1.5F, -3, 3, 5, 6,
                    0, 0, 0, 0, 0, lateral * 0.7853982F, false);
            box(arm, "shoulder2", 0, 19, left ? 2.3F : -3.3F, 3.5F, -2.5F, 1, 1, 5,
                    0, 0, 0, 0, 0, lateral * 0.7853982F, left);
            box(arm, "shoulder3", 0, 11, left ? 1.3F : -2.3F, 3.5F, -3, 1, 2, 6,
                    0, 0, 0, 0, 0, lateral * 0.7853982F, false);
            if (leader) {
                // `z` goes into the name so that the two edges, at z -4 and 3, get distinct names
                // under the same arm.
                for (int z : new int[]{-4, 3}) {
                    box(arm, "shoulder_edge_" + z, 18, 4, left ? 1.3F : -2.3F, -1.5F, z,
                            1, 6, 1, 0, 0, 0, 0, 0, lateral * 0.7853982F, false);
                }
            }

            // The gauntlet uses a different texture offset on each side: u 114 on the left and 100
            // on the right.
            box(arm, "gauntlet", left ? 114 : 100, 26, left ? 1.5F : -3.5F, 3.5F, -2.5F, 2, 6, 5);
            if (leader) {
                // `-lateral` gives the ridge's 9.6-degree roll the opposite sign to the shoulder
                // pieces on the same side.
                box(arm, "gauntlet_ridge", 102, 37, left ? 4 : -5, 3.5F, -2, 1, 5, 4,
                        0, 0, 0, 0, 0, -lateral * 0.1675516F, false);
            }
            // Gives two straps, `strap0` at y 3.5 and `strap1` at y 6.5.
            for (int band = 0; band < 2; band++) {
                box(arm, "strap" + band, 84, 31, -1.5F, 3.5F + band * 3, -2.5F, 3, 1, 5,
                        0, 0, 0, 0, 0, 0, left);
            }

            // The leader `back` face pitches +4 degrees and the `front` face -2. Both `top` and
            // `side` roll 8 degrees, signed by `lateral`.
            if (leader) {
                // Back and front faces tilt in opposite directions.
                box(leg, "back", 0, 25, left ? -2 : -3, -0.5F, 2.5F, 5, 7, 1,
                        0, 0, 0, 0.0698132F, 0, 0, false);
                box(leg, "top", 96, 14, left ? -2 : -3, -0.5F, -2.5F, 5, 3, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, false);
                box(leg, "side", 116, 13, left ? 2 : -3, 2.5F, -2.5F, 1, 4, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, false);
                box(leg, "front", 0, 25, left ? -2 : -3, -0.5F, -3.5F, 5, 7, 1,
                        0, 0, 0, -0.0349066F, 0, 0, !left);
            } else {
                // In the plain leg guard, `panel0` caps the top, `panel1` and `panel2` (2 wide
                // each) swap x positions between the sides, and `panel3` covers the outer face.
                // All four roll 8 degrees, signed by `lateral`.
                box(leg, "panel0", 96, 14, left ? -2 : -3, -0.5F, -2.5F, 5, 3, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, false);
                box(leg, "panel1", 96, 7, left ? -2 : 0, 2.5F, -2.5F, 2, 2, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, !left);
                box(leg, "panel2", 114, 5, left ? 0 : -2, 2.5F, -2.5F, 2, 3, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, !left);
                box(leg, "panel3", 116, 13, left ? 2 : -3, 2.5F, -2.5F, 1, 4, 5, 0, 0, 0, 0, 0, lateral * 0.1396263F, false);
            }
        }
    }
}
