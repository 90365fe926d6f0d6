/*
 * Draws the infusion matrix block as eight small cubes in a 2×2×2 grid around the block centre.
 * The cluster spins, tilts and wobbles as the matrix starts up, a second glowing rune pass is
 * added while it is active, and a burst of rays appears while it is crafting. The block-entity
 * entry point reads the viewer's tick count and the matrix state, then hands them to draw and
 * halo. A lazily built shared item renderer reuses draw with every animation input at zero, so the
 * item shows the still, untilted cluster.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.InfusionMatrixBlockEntity;

public class InfusionMatrixRenderer implements BlockEntityRenderer<InfusionMatrixBlockEntity> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/infuser.png");
	private final ModelPart cube;
	private final ModelPart runes;
	/**
	 * Shared by every caller of itemRenderer(); stays null until the first call builds it.
	 */
	private static BlockEntityWithoutLevelRenderer itemRenderer;

	public InfusionMatrixRenderer(BlockEntityRendererProvider.Context context) {
		cube = cube(0);
		runes = cube(32);
	}

	/**
	 * Builds a 16-unit cube centred on the origin from a 64×64 texture. vertical is the texture
	 * row where the faces start: 0 gives the plain shell and 32 the rune skin drawn in the second
	 * pass.
	 */
	private static ModelPart cube(int vertical) {
		MeshDefinition mesh = new MeshDefinition();
		mesh.m_171576_().m_171599_("cube",
				CubeListBuilder.m_171558_().m_171514_(0, vertical).m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F),
				PartPose.f_171404_);
		return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
	}

	@Override
	public void m_6922_(InfusionMatrixBlockEntity matrix, float partial, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		Entity player = Minecraft.m_91087_().m_91288_();
		// Time is the viewing player's tick count plus the partial tick, so motion stays smooth
		// between ticks; with no player it is the partial tick alone.
		float ticks = (player == null ? 0 : player.f_19797_) + partial;
		draw(matrix.active(), matrix.startUp, matrix.instability(), matrix.craftCount, ticks, pose, buffers, light, overlay);
		if (matrix.crafting())
			halo(matrix.craftCount, pose, buffers);
	}

	private void draw(boolean active, float startUp, int instability, int crafts, float ticks, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay) {
		// Wobble speed grows with instability and with crafts up to 50, capped at 6. Instability 5
		// at 50 crafts gives 1 + 0.66·5 = 4.3; instability 10 would give 7.6 and is held at 6;
		// zero crafts gives 1.
		float speed = Math.min(6.0F, 1.0F + 0.66F * instability * Math.min(crafts, 50) / 50.0F);
		pose.m_85836_();
		pose.m_85837_(0.5, 0.5, 0.5);
		// Spin and both tilts are scaled by startUp, so at 0 the cluster is axis-aligned and
		// still, and the 35 and 45 degree tilts are reached only at 1.
		pose.m_252781_(Axis.f_252436_.m_252977_(ticks % 360.0F * startUp));
		pose.m_252781_(Axis.f_252529_.m_252977_(35.0F * startUp));
		pose.m_252781_(Axis.f_252403_.m_252977_(45.0F * startUp));
		// Pass 0 draws the textured cubes with the block's own light; pass 1 runs only when active
		// and redraws the same transforms with the rune skin in the rune render type.
		for (int pass = 0; pass < (active ? 2 : 1); pass++) {
			VertexConsumer solid = buffers.m_6299_(pass == 0 ? RenderType.m_110446_(TEXTURE)
					: TCRenderTypes.infusionRunes(TEXTURE));
			for (int x = 0; x < 2; x++)
				for (int y = 0; y < 2; y++)
					for (int z = 0; z < 2; z++) {
						// Each corner cube gets its own saved transform, restored after drawing,
						// so its offset, turns and scale don't carry over to the next corner.
						pose.m_85836_();
						pose.m_85837_(offset(x, 15.0F, ticks, startUp, speed, active),
								offset(y, 14.0F, ticks, startUp, speed, active),
								offset(z, 13.0F, ticks, startUp, speed, active));
						// Quarter turns on the axes whose index is 1 give each corner a different
						// orientation of the same texture.
						if (x == 1)
							pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
						if (y == 1)
							pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
						if (z == 1)
							pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
						pose.m_85841_(0.45F, 0.45F, 0.45F);
						// Rune alpha swings between 0.1 and 0.3 times startUp, with a phase of x·2
						// + y·3 + z·4 so the corners pulse out of step; at startUp 0 the runes are
						// invisible.
						if (pass == 0)
							cube.m_104301_(pose, solid, light, overlay);
						else
							runes.m_104306_(pose, solid, 0xf000f0, overlay, 0.8F, 0.1F, 1.0F,
									(0.2F + (float) Math.sin((ticks + x * 2 + y * 3 + z * 4) / 4.0F) * 0.1F) * startUp);
						pose.m_85849_();
					}
		}
		pose.m_85849_();
	}

	/**
	 * Returns the corner's resting position, -0.25 or 0.25, plus a sine wobble only when active.
	 * Amplitude is 0.01·startUp·speed and the time divisor is divisor − speed/2, so higher speed
	 * both widens and quickens it. Example: speed 4, startUp 1 gives amplitude 0.04 and divisor 13
	 * on x.
	 */
	private static double offset(int corner, float divisor, float ticks, float startUp, float speed, boolean active) {
		double base = corner == 0 ? -0.25 : 0.25;
		return base + (active ? 0.01 * Math.sin((ticks + corner * 10) / (divisor - speed / 2.0F))
				* startUp * speed : 0.0);
	}

	private static void halo(int crafts, PoseStack pose, MultiBufferSource buffers) {
		// The fixed seed draws the same ray layout every frame; only the last turn, which adds
		// crafts/500 of a full turn (180 degrees at 250 crafts), makes the halo revolve as
		// crafting goes on.
		Random random = new Random(245L);
		VertexConsumer out = buffers.m_6299_(TCRenderTypes.PRIMAL_RAYS);
		pose.m_85836_();
		pose.m_85837_(0.5, 0.5, 0.5);
		// Each ray's six turns are applied without a per-ray save, so they stack on all earlier
		// rays' turns; the single save around the loop undoes them together.
		for (int ray = 0; ray < (Minecraft.m_91405_() ? 20 : 10); ray++) {
			for (int axis = 0; axis < 6; axis++)
				pose.m_252781_((switch (axis % 3) {
					case 0 -> Axis.f_252529_;
					case 1 -> Axis.f_252436_;
					default -> Axis.f_252403_;
				}).m_252977_(random.nextFloat() * 360.0F + (axis == 5 ? crafts / 500.0F * 360.0F : 0.0F)));
			// Length and width grow with crafts up to 50. At 50 the length runs 0.25 to 1.25 and
			// the width 0.05 to 0.15 blocks; at 0 crafts every ray collapses to a point.
			float height = (5.0F + random.nextFloat() * 20.0F) * Math.min(crafts, 50) / 1000.0F;
			float width = (1.0F + random.nextFloat() * 2.0F) * Math.min(crafts, 50) / 1000.0F;
			float[][] vertices = new float[][] {
				new float[] { -0.866F * width, height, -0.5F * width },
				new float[] { 0.866F * width, height, -0.5F * width },
				new float[] { 0.0F, height, width }
			};
			// Each face runs from the opaque white origin to two tip corners with zero alpha, so
			// each ray fades toward its end; three faces close the sides.
			for (int face = 0; face < 3; face++) {
				out.m_252986_(pose.m_85850_().m_252922_(), 0.0F, 0.0F, 0.0F)
						.m_6122_(255, 255, 255, 255)
						.m_5752_();
				for (int vertex : new int[] { face, (face + 1) % 3 })
					out.m_252986_(pose.m_85850_().m_252922_(), vertices[vertex][0], vertices[vertex][1], vertices[vertex][2])
							.m_6122_(204, 0, 255, 0)
							.m_5752_();
			}
		}
		pose.m_85849_();
	}

	/**
	 * Builds the shared item renderer on first use and returns that instance afterwards. Its inner
	 * renderer is built with a null context, which works because the constructor never reads it.
	 */
	public static BlockEntityWithoutLevelRenderer itemRenderer() {
		if (itemRenderer == null)
			itemRenderer = new BlockEntityWithoutLevelRenderer(
					Minecraft.m_91087_().m_167982_(),
					Minecraft.m_91087_().m_167973_()) {
				private final InfusionMatrixRenderer renderer = new InfusionMatrixRenderer(null);

				@Override
				public void m_108829_(ItemStack stack,
						ItemDisplayContext display, PoseStack pose, MultiBufferSource buffers,
						int light, int overlay) {
					renderer.draw(false, 0.0F, 0, 0, 0.0F, pose, buffers, light, overlay);
				}
			};
		return itemRenderer;
	}
}
