/*
 * Builds a baked armor model in the humanoid part layout on a 128 by 64 texture. Its seven root
 * parts hold no cubes and sit at the usual limb pivots, and every visible piece hangs off one of
 * them as its own child part. The chest variant adds torso pieces, while the other variant adds a
 * leg pouch and hinged skirt panels. The hood, belt, shoulders, sleeves, arm plates and leg cloths
 * are built in both variants.
 */
package vellenix.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

class VoidRobeGeometry {
	private VoidRobeGeometry() {}

	static ModelPart bake(boolean chest) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// Root parts only give each limb its pivot; pieces added under a part move with it.
		PartDefinition head = empty(root, "head", 0, 0, 0);
		empty(root, "hat", 0, 0, 0);
		PartDefinition body = empty(root, "body", 0, 0, 0);
		PartDefinition rightArm = empty(root, "right_arm", -5, 2, 0);
		PartDefinition leftArm = empty(root, "left_arm", 5, 2, 0);
		PartDefinition rightLeg = empty(root, "right_leg", -1.9f, 12, 0);
		PartDefinition leftLeg = empty(root, "left_leg", 1.9f, 12, 0);

		box(head, "hood0", 16, 7, -4.5f, -9, -4.6f, 9, 9, 9, 0, 0, 0, false);
		box(head, "hood1", 52, 13, -4, -9.7f, 2, 8, 9, 3, -0.2268928f, 0, 0, false);
		box(head, "hood2", 52, 14, -3.5f, -10, 3.5f, 7, 8, 3, -0.3490659f, 0, 0, false);
		box(head, "hood3", 53, 15, -3, -10.7f, 3.5f, 6, 7, 3, -0.5759587f, 0, 0, false);
		box(body, "belt_front", 16, 55, -4, 7, -3, 8, 5, 1, 0, 0, 0, false);
		// belt_back uses the same cube and texture area as the front, turned a half turn about Y
		// so that it sits behind the body.
		box(body, "belt_back", 16, 55, -4, 7, -4, 8, 5, 1, 0, 3.141593f, 0, false);
		// One side piece is placed at x -5 and one at x 4, named belt-5 and belt4.
		for (int side : new int[] {-5, 4}) {
			box(body, "belt" + side, 16, 36, side, 8, -3, 1, 3, 6, 0, 0, 0, false);
		}
		if (chest) {
			box(body, "chest", 16, 25, -4, 1, -3, 8, 6, 1, 0, 0, 0, false);
			box(body, "chest_ornament", 56, 50, -2.5f, 1, -4, 5, 7, 1, 0, 0, 0, false);
			box(body, "scroll", 78, 25, -2, 9.5f, 4, 8, 3, 3, 0, 0, 0.1919862f, false);
			box(body, "back", 36, 45, -4, 1, 1.9f, 8, 11, 2, 0, 0, 0, false);
			box(body, "book", 81, 16, 1, 0, 4, 5, 7, 2, 0, 0, 0.7679449f, false);
			box(body, "cloth_l", 108, 38, 2.1f, 0.5f, -3.5f, 2, 8, 1, 0, 0, 0, true);
			box(body, "cloth_r", 108, 38, -4.1f, 0.5f, -3.5f, 2, 8, 1, 0, 0, 0, false);
		} else {
			box(leftLeg, "pouch", 100, 20, 3.5f, 0.5f, -2.5f, 3, 6, 5, 0, 0, -0.122173f, false);
			// Each side gets front panels pivoted at z -2.9 and back panels at z 2.9, both near
			// the hem height, so their pitch swings them about those points. The right side's
			// pivots sit 3 or 4 units further toward -X, and the mirror flags alternate between
			// sides.
			for (boolean left : new boolean[] {false, true}) {
				String side = left ? "l" : "r";
				float centerX = left ? 0 : -3;
				float pivotX = left ? 0 : -4;
				hinged(body, "front0_" + side, 108, 38, 0, 0, 0, 3, 8, 1,
						centerX, 11, -2.9f, -0.1047198f, left);
				hinged(body, "front1_" + side, 108, 47, 0, 7.5f, 1.7f, 3, 3, 1,
						centerX, 11, -2.9f, -0.3316126f, left);
				hinged(body, "back0_" + side, 118, 16, 0, 0, 0, 4, 8, 1,
						pivotX, 11.5f, 2.9f, 0.1047198f, !left);
				hinged(body, "back1_" + side, 123, 9, left ? 3 : 0, 7.8f, -0.9f, 1, 2, 1,
						pivotX, 11.5f, 2.9f, 0.2268928f, left);
				hinged(body, "back2_" + side, 120, 12, left ? 0 : 1, 7.8f, -0.9f, 3, 3, 1,
						pivotX, 11.5f, 2.9f, 0.2268928f, !left);
			}
		}
		// Arms and legs get matching pieces on both sides. sign flips the roll for the left side,
		// and the x offsets are chosen per side instead of reusing one set of geometry.
		for (boolean left : new boolean[] {false, true}) {
			PartDefinition arm = left ? leftArm : rightArm;
			PartDefinition leg = left ? leftLeg : rightLeg;
			float sideX = left ? 3.5f : -5.5f;
			float sign = left ? -1 : 1;
			box(arm, "shoulder", 16, 45, left ? -1.5f : -3.5f, -2.5f, -2.5f, 5, 5, 5, 0, 0, 0, !left);
			box(arm, "sleeve0", 88, 39, left ? -1.5f : -3.5f, 2.5f, -2.5f, 5, 7, 5, 0, 0, 0, left);
			box(arm, "sleeve1", 76, 32, left ? -1 : -3, 5.5f, 2.5f, 4, 4, 2, 0, 0, 0, false);
			box(arm, "sleeve2", 88, 32, left ? -0.5f : -2.5f, 3.5f, 2.5f, 3, 2, 1, 0, 0, 0, false);
			box(arm, "plate_top", 56, 25, sideX, -2.5f, -3.5f, 2, 1, 7, 0, 0, sign * 0.4363323f, false);
			// Arm plates run right x -4.5, -3.5, -2.5 and left x 3.5, 2.5, 1.5. The first plate is
			// 4 tall at y -1.5, and the others are 3 tall at y 1.5 and 3.5. Leg fronts step to y
			// 0.5, 2.5, 4.5 and z -3.5, -2.5, -1.5.
			for (int i = 0; i < 3; i++) {
				box(arm, "plate" + i, i == 0 ? 56 : 40, 33, left ? 3.5f - i : -4.5f + i,
						i == 0 ? -1.5f : 1.5f + 2 * (i - 1), -3.5f, 1, i == 0 ? 4 : 3, 7,
						0, 0, sign * 0.4363323f, false);
				box(leg, "front" + i, i == 2 ? 82 : 76, i == 1 ? 42 : 38, left ? 1 : -3,
						0.5f + i * 2, -3.5f + i, 2, 3, 1, -0.4363323f, 0, 0, left);
			}
			box(leg, "plate_side", 116, 25, left ? 1.5f : -2.5f, 0.5f, -2.5f, 1, 4, 5, 0, 0, sign * 0.4363323f, false);
			box(leg, "cloth0", 116, 42, left ? 1.5f : -2.5f, 0.5f, -2.5f, 1, 5, 5, 0, 0, sign * 0.122173f, false);
			box(leg, "cloth1", 116, 34, left ? 0.5f : -1.5f, 5.5f, -2.5f, 1, 3, 5, 0, 0, sign * 0.296706f, false);
			box(leg, "cloth2", 116, 1, left ? -1.4f : 0.4f, 8.4f, -2.5f, 1, 3, 5, 0, 0, sign * 0.5235988f, false);
		}
		return LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
	}

	private static PartDefinition empty(PartDefinition p, String name, float x, float y, float z) {
		return p.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.m_171419_(x, y, z));
	}

	/**
	 * box leaves the piece at its parent's pivot and only rotates it, so it turns about that
	 * pivot.
	 */
	private static void box(PartDefinition p, String name, int u, int v, float x, float y,
			float z, float width, float height, float depth, float pitch, float yaw, float roll, boolean mirror) {
		p.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror)
				.m_171481_(x, y, z, width, height, depth), PartPose.m_171430_(pitch, yaw, roll));
	}

	/**
	 * hinged also sets its own pivot, so the pitch turns the cube about that point instead of
	 * about the parent's pivot.
	 */
	private static void hinged(PartDefinition p, String name, int u, int v, float x,
			float y, float z, float width, float height, float depth, float originX,
			float originY, float originZ, float pitch, boolean mirror) {
		p.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171555_(mirror)
				.m_171481_(x, y, z, width, height, depth),
				PartPose.m_171423_(originX, originY, originZ, pitch, 0, 0));
	}
}
