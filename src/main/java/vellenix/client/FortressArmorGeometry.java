/*
 * builds the part tree for the fortress armour on a 128x64 texture. the root holds the standard
 * humanoid parts, empty and at their usual pivots, and each decorative cube is its own named child
 * with its own rotation, so the model can show or hide it by name. left and right pieces come from
 * one loop that mirrors x offsets, rotation signs and, mostly, the texture. the chest flag adds
 * the torso pieces and sets the belt height.
 */
package vellenix.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// cube layout of the fortress armour; the chest variant adds the torso pieces
class FortressArmorGeometry {
    private FortressArmorGeometry() {}

    /**
     * every call builds a fresh tree, so each model gets parts of its own to toggle
     */
    static ModelPart bake(boolean chest) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5, 2, 0));
        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5, 2, 0));
        PartDefinition rightLeg = root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12, 0));
        PartDefinition leftLeg = root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12, 0));

        // mask, one cube per variant
        for (int i = 0; i < 3; i++)
            box(head, "mask" + i, 52 + i * 24, 2, -4.5F, -5, -4.6F, 9, 5, 1, 0, 0, 0, false);
        // goggles
        box(head, "goggles", 100, 18, -4.5F, -5, -4.25F, 9, 5, 1, 0, 0, 0, false);
        // helmet top
        box(head, "helmet", 41, 8, -4.5F, -9, -4.5F, 9, 4, 9, 0, 0, 0, false);
        // lower back
        box(head, "back", 41, 21, -4.5F, -3, 5.5F, 9, 5, 1, (float) (Math.PI / 6), 0, 0, false);
        // cap
        box(head, "cap", 21, 0, -4.5F, -6, -6.5F, 9, 1, 2, 0, 0, 0, false);
        // gem and its frame
        box(head, "gem_frame", 68, 11, -1.5F, -9, -7, 3, 3, 2, (float) -(Math.PI / 22.5), 0, 0, false);
        // the gem sits half a unit in front of its frame; both tilt by PI / 22.5, which is 8
        // degrees
        box(head, "gem", 72, 8, -1, -8.5F, -7.5F, 2, 2, 1, (float) -(Math.PI / 22.5), 0, 0, false);
        for (boolean l : new boolean[]{false, true}) {
            String side = l ? "l" : "r";
            // dir flips the sign of the side rotations, so left pieces tilt opposite to the right
            // ones
            float dir = l ? -1 : 1;
            // ornaments
            box(head, "ornament1_" + side, 78, 8, l ? 1.5F : -3.5F, -9, -6.5F, 2, 2, 1, (float) -(Math.PI / 22.5), 0, 0, l);
            box(head, "ornament2_" + side, 78, 8, l ? 3.5F : -4.5F, -10, -6.5F, 1, 2, 1, (float) -(Math.PI / 22.5), 0, 0, l);
            // side plates and ear flaps
            box(head, "side_" + side, 21, 13, l ? 5.5F : -6.5F, -3, -4.5F, 1, 5, 9, 0, 0, (float) (dir * Math.PI / 6), l);
            // the flaps sit outside the side plates, at x 7 on the left and -10 on the right,
            // turned on two axes
            box(head, "flap_" + side, 59, 10, l ? 7 : -10, -2, -1, 3, 3, 1, 0, (float) (-dir * Math.PI / 6), (float) (dir * Math.PI / 6), l);
            PartDefinition arm = l ? leftArm : rightArm;
            // shoulder block
            box(arm, "shoulder", 56, 35, l ? -1.5F : -3.5F, -2.5F, -2.5F, 5, 5, 5, 0, 0, 0, l);
            // gauntlet and its straps
            box(arm, "gauntlet", l ? 114 : 100, 26, l ? 1.5F : -3.5F, 3.5F, -2.5F, 2, 6, 5, 0, 0, 0, false);
            // two straps 3 units apart, at y 3.5 and 6.5
            for (int i = 0; i < 2; i++)
                box(arm, "strap" + i, 84, 31, -1.5F, 3.5F + 3 * i, -2.5F, 3, 1, 5, 0, 0, 0, l);
            // shoulder plates
            box(arm, "plate_top", 110, 37, l ? 3.5F : -5.5F, -2.5F, -3.5F, 2, 1, 7, 0, 0, dir * (float) (Math.PI / 7.2), l);
            // plate0 at y -1.5 and 4 tall, then plate1 and plate2 at 1.5 and 3.5 and 3 tall, each
            // one unit further in; all share the 25 degree (PI / 7.2) tilt of plate_top
            for (int i = 0; i < 3; i++)
                box(arm, "plate" + i, i == 0 ? 110 : 94, 45, l ? 3.5F - i : -4.5F + i, i == 0 ? -1.5F : 1.5F + (i - 1) * 2,
                        -3.5F, 1, i == 0 ? 4 : 3, 7, 0, 0, dir * (float) (Math.PI / 7.2), l);

            PartDefinition leg = l ? leftLeg : rightLeg;
            // leg plates: inner and outer front plates, side plates and calf guard
            for (int i = 0; i < 3; i++) {
                // three plates stepping down and back: y 0.5, 3.5, 6.5 and z -3.5, -2.5, -1.5, the
                // last one only 3 tall
                box(leg, "front_inner" + i, i == 1 ? 8 : 0, i == 2 ? 56 : 51, l ? -2 : -1, 0.5F + 3 * i, -3.5F + i,
                        3, i == 2 ? 3 : 4, 1, (float) -(Math.PI / 7.2), 0, 0, l);
                box(leg, "front_outer" + i, i == 2 ? 6 : 0, i == 1 ? 47 : 43, l ? 1 : -3, 0.5F + 2 * i, -3.5F + i,
                        2, 3, 1, (float) -(Math.PI / 7.2), 0, 0, l);
                box(leg, "side" + i, i == 2 ? 12 : 0, i == 0 ? 22 : 31, l ? 1.5F - i : -2.5F + i,
                        i == 0 ? 0.5F : 3.5F + (i - 1) * 2, -2.5F, 1, i == 0 ? 4 : 3, 5, 0, 0, dir * (float) (Math.PI / 7.2), l);
                // the calf guards tilt the other way, +25 degrees, stepping forward as they go
                // down
                box(leg, "back" + i, 0, 18, l ? -2 : -3, 0.5F + 2 * i, 2.5F - i, 5, 3, 1, (float) (Math.PI / 7.2), 0, 0, l);
            }
        }
        // belt sides, set higher on the chest piece
        for (int x : new int[]{-5, 4}) {
            // side pieces at x -5 and 4, one unit wide, flanking the 8-wide body; their names
            // become belt-5 and belt4
            box(body, "belt" + x, 76, 44, x, chest ? 4 : 8, -3, 1, 3, 6, 0, 0, 0, false);
        }
        if (chest) {
            // chest plate, scroll, back plate and book
            box(body, "chest", 56, 45, -4, 1, -4, 8, 7, 2, 0, 0, 0, false);
            // scroll rolled by 0.1919862 rad, about 11 degrees; the book below by 0.7679449 rad,
            // about 44 degrees
            box(body, "scroll", 34, 27, -2, 9.5F, 4, 8, 3, 3, 0, 0, 0.1919862F, false);
            box(body, "back", 36, 45, -4, 1, 2, 8, 11, 2, 0, 0, 0, false);
            box(body, "book", 100, 8, 1, -0.3F, 4, 5, 7, 2, 0, 0, 0.7679449F, false);
        } else {
            box(body, "belt_front", 56, 55, -4, 8, -3, 8, 4, 1, 0, 0, 0, false);
        }
        // UVs above are in pixels of this 128x64 texture
        return LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    /**
     * adds one cube as a named child of parent: u, v is the texture offset, x, y, z the corner
     * relative to the parent's pivot, w, h, d the size, and rx, ry, rz the child's rotation in
     * radians
     */
    private static void box(PartDefinition parent, String name, int u, int v, float x, float y, float z,
                             float w, float h, float d, float rx, float ry, float rz, boolean mirror) {
        parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror).m_171481_(x, y, z, w, h, d),
                PartPose.m_171430_(rx, ry, rz));
    }
}
