/*
 * Draws a relay or charger block from one OBJ mesh that all instances share and that is read on
 * first use. A charger with extended support also gets a baked support model, and then the beam is
 * drawn through VisRelayBeam. renderModel places the mesh groups in a pushed pose and tints the
 * crystal from the attunement; both the block path and the item renderer call it. reload clears
 * the cached mesh so that the next draw reads it again from the current resources.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.ShardType;
import vellenix.content.TCItems;
import vellenix.content.VisRelayBlockEntity;
import vellenix.content.WorkbenchChargerBlockEntity;

/** Renders the vis relay or charger model and tints the crystal by its attunement. */
public class VisRelayRenderer<T extends VisRelayBlockEntity> implements BlockEntityRenderer<T> {
	private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:models/vis_relay.obj");
	private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/vis_relay.png");
	/**
	 * Parsed mesh cache; it is null until the first draw and again after reload.
	 */
	private static GroupedObjMesh mesh;
	private static BlockEntityWithoutLevelRenderer itemRenderer;

	public VisRelayRenderer(BlockEntityRendererProvider.Context context) {}

	public static void reload(ResourceManager resources) {
		mesh = null;
	}

	@Override
	public void m_6922_(T block, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		Entity viewer = Minecraft.m_91087_().m_91288_();
		// The camera entity's tick count plus the partial tick drives the crystal pulse and the
		// beam scroll; with no camera entity it starts from zero.
		float totalTicks = (viewer == null ? 0 : viewer.f_19797_) + partialTick;
		// The crystal light pulses between 135 and 150 and is 50 higher while a parent is shown;
		// for example, sin = 1 gives 150 * 1.0 = 150, or 200 with a parent.
		int crystalLight = (block.displayedParentPoint() == null ? 0 : 50)
				+ (int) (150 * (Math.sin(totalTicks / 2) * 0.05 + 0.95));
		renderModel(block.charger(), block.orientation(), block.attunement(), crystalLight, pose, buffers, light, overlay);
		if (block instanceof WorkbenchChargerBlockEntity charger && charger.extendedSupport()) {
			Minecraft client = Minecraft.m_91087_();
			BakedModel support = client.m_91304_()
					.getModel(ResourceLocation.parse("thaumcraft:block/charger_support"));
			client.m_91289_().m_110937_().m_111067_(pose.m_85850_(),
					buffers.m_6299_(RenderType.m_110452_(InventoryMenu.f_39692_)), null, support, 1, 1, 1, light,
					overlay);
		}
		VisRelayBeam.render(block, totalTicks, pose, buffers);
	}

	@Override
	public boolean m_5932_(T block) {
		return true;
	}

	private static void renderModel(boolean charger, Direction direction, int attunement, int crystalLight,
			PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// The mesh is read here on first use; a read failure becomes an IllegalStateException
		// instead of a silent blank model.
		if (mesh == null) {
			try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_()) {
				mesh = GroupedObjMesh.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
			} catch (IOException error) {
				throw new IllegalStateException("Unable to load vis relay mesh", error);
			}
		}
		pose.m_85836_();
		pose.m_85837_(.5, .5, .5);
		// Chargers always take the DOWN rotation, and NORTH takes the default with no turn. The
		// fixed half turn on X and eighth turn on Z that follow set the mesh's base orientation.
		switch (charger ? Direction.DOWN : direction) {
			case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(-90));
			case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(90));
			case SOUTH -> pose.m_252781_(Axis.f_252436_.m_252977_(180));
			case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(90));
			case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90));
			default -> {
			}
		}
		pose.m_252781_(Axis.f_252529_.m_252977_(180));
		pose.m_252781_(Axis.f_252403_.m_252977_(45));
		draw("RingFloat", pose, buffers, light, overlay, 1, 1, 1);
		if (charger) {
			pose.m_85836_();
			pose.m_252781_(Axis.f_252529_.m_252977_(180));
			pose.m_85837_(0, 0, 0.5);
			// Four copies of the Support group, each turned a further 90 degrees about Z, surround
			// the charger.
			for (int quarter = 0; quarter < 4; quarter++) {
				draw("Support", pose, buffers, light, overlay, 1, 1, 1);
				pose.m_252781_(Axis.f_252403_.m_252977_(90));
			}
			pose.m_85849_();
		} else {
			pose.m_85836_();
			pose.m_85841_(.75f, .75f, .75f);
			pose.m_85837_(0, 0, -0.16);
			draw("RingBase", pose, buffers, light, overlay, 1, 1, 1);
			pose.m_85849_();
		}
		// Attunements 0 to 5 use their ShardType tint; anything else is white. Dividing attuned
		// colours by 200 instead of 255 brightens them, clamped at 1, so any channel of 200 or
		// more becomes full. The item path passes -1, which gives plain white at 255 / 255 = 1.
		int rgb = attunement >= 0 && attunement < 6
				? ShardType.values()[attunement].tint() : 0xFFFFFF;
		float scale = attunement >= 0 ? 200f : 255f;
		draw("Crystal", pose, buffers, crystalLight, overlay,
				Math.min(1, (rgb >> 16 & 255) / scale),
				Math.min(1, (rgb >> 8 & 255) / scale),
				Math.min(1, (rgb & 255) / scale));
		pose.m_85849_();
	}

	private static void draw(String group, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
			float red, float green, float blue) {
		List<ScannerMesh.Vertex> vertices = mesh.groups().get(group);
		// A group that is missing from the mesh is skipped without error.
		if (vertices == null) {
			return;
		}
		VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
		PoseStack.Pose frame = pose.m_85850_();
		for (ScannerMesh.Vertex v : vertices) {
			out.m_252986_(frame.m_252922_(), v.x(), v.y(), v.z()).m_85950_(red, green, blue, 1)
					.m_7421_(v.u(), v.v()).m_86008_(overlay).m_85969_(light)
					.m_252939_(frame.m_252943_(), v.nx(), v.ny(), v.nz()).m_5752_();
		}
	}

	public static BlockEntityWithoutLevelRenderer itemRenderer() {
		// The renderer is built once and then reused. Charger items are drawn as placed; relay
		// items are scaled by 1.5 around a fixed offset before the model is drawn facing UP with
		// crystal light 150.
		if (itemRenderer == null) {
			itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
					Minecraft.m_91087_().m_167973_()) {
				@Override
				public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
						MultiBufferSource buffers, int light, int overlay) {
					boolean charger = stack.m_150930_(TCItems.WORKBENCH_CHARGER.get());
					pose.m_85836_();
					if (!charger) {
						pose.m_85837_(0.5, 0.5, 0.5);
						pose.m_85841_(1.5f, 1.5f, 1.5f);
						pose.m_85837_(-0.5, -0.25, -0.5);
					}
					renderModel(charger, Direction.UP, -1, 150, pose, buffers, light, overlay);
					pose.m_85849_();
				}
			};
		}
		return itemRenderer;
	}
}
