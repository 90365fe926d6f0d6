/*
 * Draws a bellows as a bag between wooden boards, rotated to its facing and squeezed by its
 * inflation. The same draw serves both the block entity and a lazily built item renderer, which
 * animates inflation from the local player's counter. Each renderer instance bakes its models from
 * mesh definitions on a 128 by 64 texture.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import vellenix.content.BellowsBlockEntity;

public class BellowsRenderer implements BlockEntityRenderer<BellowsBlockEntity> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("thaumcraft", "textures/models/bellows.png");
	private final ModelPart wood;
	private final ModelPart bag;

	/**
	 * Shared item renderer, created on the first itemRenderer call and reused after.
	 */
	private static BlockEntityWithoutLevelRenderer itemRenderer;

	public BellowsRenderer(BlockEntityRendererProvider.Context ignored) {
		this();
	}

	/**
	 * Lower, upper and middle boards and the nozzle form one model and the bag another, so the bag
	 * can be scaled apart from the wood.
	 */
	private BellowsRenderer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		root.m_171599_("lower", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-6, 0, -6, 12, 2, 12),
				PartPose.m_171419_(0, 22, 0));
		root.m_171599_("upper", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-6, 0, -6, 12, 2, 12),
				PartPose.m_171419_(0, 8, 0));
		root.m_171599_("middle", CubeListBuilder.m_171558_()
						.m_171514_(0, 0).m_171481_(-6, -1, -6, 12, 2, 12),
				PartPose.m_171419_(0, 16, 0));
		root.m_171599_("nozzle", CubeListBuilder.m_171558_()
						.m_171514_(0, 36).m_171481_(-2, -2, 0, 4, 4, 2),
				PartPose.m_171419_(0, 16, 6));
		wood = LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();

		MeshDefinition sack = new MeshDefinition();
		sack.m_171576_().m_171599_("bag", CubeListBuilder.m_171558_()
						.m_171514_(48, 0).m_171481_(-10, -12.03333F, -10, 20, 24, 20),
				PartPose.m_171419_(0, 0.5F, 0));
		bag = LayerDefinition.m_171565_(sack, 128, 64).m_171564_();
	}

	@Override
	public void m_6922_(BellowsBlockEntity bellows, float partialTick, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay) {
		draw(bellows.facing(), bellows.inflation(), pose, buffers, light, overlay);
	}

	private void draw(Direction facing, float inflation, PoseStack pose, MultiBufferSource buffers,
			int light, int overlay) {
		VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
		// wobble maps inflation 0 to 1 onto a board spread of 0.125 to 1: inflation 0.5 gives
		// 0.5625.
		float wobble = 0.125F + inflation * 0.875F;
		pose.m_85836_();
		// Centers the model horizontally, then rotates by facing; SOUTH falls to the default
		// branch and is not rotated.
		pose.m_85837_(0.5, -0.5, 0.5);
		switch (facing) {
			case DOWN -> {
				pose.m_252880_(0, 1, -1);
				pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90));
			}
			case UP -> {
				pose.m_252880_(0, 1, 1);
				pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(270));
			}
			case NORTH -> pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(180));
			case WEST -> pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(270));
			case EAST -> pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(90));
			default -> {
			}
		}

		pose.m_85836_();
		pose.m_252880_(0, 1, 0);
		// Bag height follows inflation with a floor: y scale is (inflation + 0.1) / 2, so 0.05
		// when flat and 0.55 when full, while x and z are halved.
		pose.m_85841_(0.5F, (inflation + 0.1F) / 2F, 0.5F);
		this.bag.m_104301_(pose, out, light, overlay);
		pose.m_85849_();

		pose.m_85836_();
		// Upper and lower boards shift by equal amounts in opposite directions around the fixed
		// middle: zero at wobble 1, 0.4375 each at wobble 0.125.
		pose.m_85837_(0, 0.5 - wobble / 2F, 0);
		this.wood.m_171324_("upper").m_104301_(pose, out, light, overlay);
		pose.m_85849_();
		pose.m_85836_();
		pose.m_85837_(0, wobble / 2F - 0.5, 0);
		this.wood.m_171324_("lower").m_104301_(pose, out, light, overlay);
		pose.m_85849_();
		this.wood.m_171324_("middle").m_104301_(pose, out, light, overlay);
		this.wood.m_171324_("nozzle").m_104301_(pose, out, light, overlay);
		// Pops the pose pushed before the facing rotation, so draw leaves the stack as it found
		// it.
		pose.m_85849_();
	}

	/**
	 * The first call builds it from the client's m_167982_ and m_167973_ and a fresh
	 * BellowsRenderer; later calls return the same instance.
	 */
	public static BlockEntityWithoutLevelRenderer itemRenderer() {
		if (itemRenderer == null) {
			Minecraft mc = Minecraft.m_91087_();
			BellowsRenderer renderer = new BellowsRenderer();
			itemRenderer = new BlockEntityWithoutLevelRenderer(mc.m_167982_(), mc.m_167973_()) {
				@Override
				public void m_108829_(net.minecraft.world.item.ItemStack item, ItemDisplayContext context,
						PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
					// Inflation swings between 0.4 and 1.0 as sin(tick / 8) * 0.3 + 0.7, with tick
					// 0 when there is no local player; items always use NORTH.
					float tick = mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_;
					renderer.draw(Direction.NORTH, (float) Math.sin(tick / 8F) * 0.3F + 0.7F, pose, buffers,
							light, overlay);
				}
			};
		}
		return itemRenderer;
	}
}
