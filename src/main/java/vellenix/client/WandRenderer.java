/*
 * Builds a four-part wand mesh once and draws wand item stacks with it. The shared renderer is
 * created lazily. Its item-render entry point positions the model for the display context and adds
 * a casting sway when the holder is using this stack. It then hands off to renderModel, which
 * reads rod, cap, sceptre and focus data from the stack's tag and draws each piece inside its own
 * pose push/pop. Runes and the focus interior are written as raw quads by the two helper methods.
 * All timed motion follows the local player's tick count, so it stands still when there is no
 * player.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.time.LocalDate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import vellenix.content.WandFocusItem;
import vellenix.content.WandParts;

/** Renders the wand item model: rod, caps and bottom, an optional focus with its ornament and depth texture, and glowing runes for sceptres and rune-bearing rods. */
public class WandRenderer extends BlockEntityWithoutLevelRenderer {
	/**
	 * Set on the first call to instance(); the constructor reads the running client, so it can
	 * only be built once the client exists.
	 */
	private static WandRenderer instance;

	/**
	 * Parts baked from the one mesh made in the constructor; cap is drawn up to three times at
	 * different scales, and bottom is drawn through the cap texture's buffer.
	 */
	private final ModelPart cap;
	private final ModelPart bottom;
	private final ModelPart rod;
	private final ModelPart focus;
	/**
	 * Glyph strip sampled by rune(), where each glyph takes one sixteenth of the texture's width.
	 */
	private static final ResourceLocation SCRIPT = ResourceLocation.parse("thaumcraft:textures/misc/script.png");

	/**
	 * Lays out the mesh on a 32x32 texture: cap at the origin, bottom at y 20, a 2x18x2 rod at y 2
	 * starting at UV row 8, and a 6x6x6 focus cube spanning y -6 to 0; cap, bottom and focus share
	 * UV origin 0,0.
	 */
	private WandRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());

		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		root.m_171599_("cap", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1f, -1f, -1f, 2f, 2f, 2f), PartPose.f_171404_);
		root.m_171599_("bottom", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-1f, -1f, -1f, 2f, 2f, 2f), PartPose.m_171419_(0f, 20f, 0f));
		root.m_171599_("rod", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171481_(-1f, -1f, -1f, 2f, 18f, 2f), PartPose.m_171419_(0f, 2f, 0f));
		root.m_171599_("focus", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3f, -6f, -3f, 6f, 6f, 6f), PartPose.f_171404_);

		// The parts are looked up by the names given above, so renaming one means changing both
		// places.
		ModelPart baked = LayerDefinition.m_171565_(mesh, 32, 32).m_171564_();
		cap = baked.m_171324_("cap");
		bottom = baked.m_171324_("bottom");
		rod = baked.m_171324_("rod");
		focus = baked.m_171324_("focus");
	}

	/**
	 * Returns the shared renderer, creating it on the first call.
	 */
	public static WandRenderer instance() {
		if (instance == null) {
			instance = new WandRenderer();
		}
		return instance;
	}

	/**
	 * Positions the model for the display context, optionally adds the casting motion, then calls
	 * renderModel, all within one push/pop so the caller's pose stack is left as it was.
	 */
	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		WandParts.Rod rod = WandParts.rod(stack.m_41783_());
		boolean staff = rod.staff();
		Minecraft mc = Minecraft.m_91087_();

		LocalPlayer p = mc.f_91074_;
		// With no local player, age stays 0, so glows, pulses and rune spin are frozen.
		float age = p == null ? 0 : p.f_19797_;
		boolean fp = context.m_269069_();

		pose.m_85836_();
		// Moves to the centre of the item cell; each branch below builds its own orientation from
		// there.
		pose.m_85837_(0.5, 0.5, 0.5);
		if (context == ItemDisplayContext.GUI) {
			pose.m_85841_(0.625f, -0.625f, -0.625f);
			pose.m_252781_(Axis.f_252529_.m_252977_(210f));
			pose.m_252781_(Axis.f_252436_.m_252977_(-45f));
			if (staff) {
				pose.m_85837_(0, 0.5, 0);
				pose.m_85841_(0.8f, 0.8f, 0.8f);
			}
			pose.m_252781_(Axis.f_252403_.m_252977_(66f));
			pose.m_85837_(0, 0.6, 0);
			if (staff) {
				pose.m_85837_(-0.7, 0.6, 0);
			}
		} else if (context != ItemDisplayContext.GROUND && context != ItemDisplayContext.FIXED) {
			boolean left = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
			// First person only undoes the centring, mirrored in x for the left hand; third person
			// applies a fixed chain of offsets, a left-hand mirror, a 0.625 scale with y flipped,
			// and two rotations.
			if (fp) {
				if (left) {
					pose.m_85841_(-1f, 1f, 1f);
				}
				pose.m_85837_(-0.5, -0.5, -0.5);
			} else {
				pose.m_85837_(left ? 0.0625 : -0.0625, -0.125, 0.625);
				pose.m_252781_(Axis.f_252436_.m_252977_(-180f));
				pose.m_252781_(Axis.f_252529_.m_252977_(90f));
				if (left) {
					pose.m_85841_(-1f, 1f, 1f);
				}
				pose.m_85837_(-0.0625, 0.4375, 0.0625);
				pose.m_85837_(0, 0.1875, 0);
				pose.m_85841_(0.625f, -0.625f, 0.625f);
				pose.m_252781_(Axis.f_252529_.m_252977_(-100f));
				pose.m_252781_(Axis.f_252436_.m_252977_(45f));
				pose.m_85837_(-0.5, -0.5, -0.5);
			}
			if (staff) {
				pose.m_85837_(0, 0.5, 0);
			}
			pose.m_85837_(0.5, 1.5, 0.5);
			// First person stretches the wand 10% along y.
			if (fp) {
				pose.m_85841_(1f, 1.1f, 1f);
			}
		} else {
			if (context == ItemDisplayContext.GROUND) {
				pose.m_85837_(0, -0.25, 0);
			}
			pose.m_85841_(0.5f, 0.5f, 0.5f);
			if (context == ItemDisplayContext.FIXED) {
				pose.m_252781_(Axis.f_252436_.m_252977_(90f));
			}
			// Lifts the model one unit, or two for a staff, before a staff's extra 0.9 scale.
			pose.m_252880_(0, staff ? 2f : 1f, 0);
			if (staff) {
				pose.m_85841_(0.9f, 0.9f, 0.9f);
			}
		}
		// A final turn about x shared by every context; the casting rotations below are applied on
		// top of it.
		pose.m_252781_(Axis.f_252529_.m_252977_(180f));

		// Animates casting from the wielder's use time while the wand is being used.
		boolean held = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
		// First person uses the local player and third-person hands ask WandRenderContext for the
		// holder; any other context has no holder and so gets no casting motion.
		net.minecraft.world.entity.LivingEntity holder = fp ? p : held ? WandRenderContext.holder() : null;
		// Animates only when that player's item in use matches this exact stack.
		if (holder instanceof Player player && player.m_6117_() && (ItemStack.m_150942_(player.m_21211_(), stack))) {
			float used = player.m_21252_() + mc.m_91296_();
			// The rotations below pivot about a point one unit along y, which is undone at the end
			// of the block.
			pose.m_252880_(0, 1f, 0);
			if (fp) {
				pose.m_252781_(Axis.f_252529_.m_252977_(10f));
				pose.m_252781_(Axis.f_252403_.m_252977_(10f));
			} else {
				pose.m_252781_(Axis.f_252403_.m_252977_(33f));
			}
			// The tilt grows linearly and stops after three ticks: used 1.5 gives -30 degrees,
			// while used 3 or more gives -60.
			pose.m_252781_(Axis.f_252529_.m_252977_(-60f * Math.min(3, used) / 3));
			ItemStack focusStack = WandFocusItem.attached(stack);
			// Wave is chosen when the wand tag holds an IIUX key or the focus asks for it,
			// swinging up to 10 degrees. Any other focus gets a fast jitter of at most one degree,
			// and no focus gets neither.
			boolean wave = (stack.m_41782_() && stack.m_41783_().m_128441_("IIUX"))
					|| !focusStack.m_41619_() && ((WandFocusItem) focusStack.m_41720_()).animation(focusStack) == WandFocusItem.Animation.WAVE;
			if (wave) {
				pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(used / 10f) * 10));
				pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.sin(used / 15f) * 10));
			} else if (!focusStack.m_41619_()) {
				pose.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(used / 0.8f)));
				pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.sin(used / 0.7f)));
			}
			pose.m_252880_(0, -1f, 0);
		}

		renderModel(stack, pose, buffers, light, overlay, age);
		pose.m_85849_();
	}

	/** Draws the wand model with no hand transform. Leaves the pose stack as it found it. */
	public void renderModel(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light, int overlay, float age) {
		Minecraft mc = Minecraft.m_91087_();

		WandParts.Rod rod = WandParts.rod(stack.m_41783_());
		boolean staff = rod.staff();
		boolean sceptre = WandParts.sceptre(stack.m_41783_());
		ResourceLocation capTex = ResourceLocation.parse(WandParts.cap(stack.m_41783_()).texture());

		// The outer push matches the final pop; for a staff, everything drawn below is shifted 0.2
		// in y.
		pose.m_85836_();
		if (staff) {
			pose.m_85837_(0, 0.2, 0);
		}

		pose.m_85836_();
		// A staff's rod is stretched to twice the length and 1.2 times the width.
		if (staff) {
			pose.m_85837_(0, -0.1, 0);
			pose.m_85841_(1.2f, 2f, 1.2f);
		}
		// A glowing rod ignores world light and uses a value that swings between 200 and 210 with
		// age.
		this.rod.m_104301_(pose, buffers.m_6299_(RenderType.m_110458_(ResourceLocation.parse(rod.texture()))),
				rod.glowing() ? (int) (205 + Math.sin(age) * 5) : light, overlay);
		pose.m_85849_();

		pose.m_85836_();
		// This scale widens the caps past the rod (1.2, or 1.3 with 1.1 in y for a staff) and
		// stays in force for the bottom, which also uses the cap texture.
		pose.m_85841_(staff ? 1.3f : 1.2f, staff ? 1.1f : 1f, staff ? 1.3f : 1.2f);
		VertexConsumer capBuffer = buffers.m_6299_(RenderType.m_110458_(capTex));
		// A sceptre gets an enlarged cap plus a flatter second cap 0.3 further along y.
		if (sceptre) {
			pose.m_85836_();
			pose.m_85841_(1.3f, 1.3f, 1.3f);
			cap.m_104301_(pose, capBuffer, light, overlay);
			pose.m_85849_();

			pose.m_85836_();
			pose.m_85837_(0, 0.3, 0);
			pose.m_85841_(1f, 0.66f, 1f);
			cap.m_104301_(pose, capBuffer, light, overlay);
			pose.m_85849_();
		} else {
			cap.m_104301_(pose, capBuffer, light, overlay);
		}
		// A staff adds a flattened middle cap 0.225 along, then moves 0.65 further before the
		// bottom is drawn; both moves end only with this block's pop.
		if (staff) {
			pose.m_85837_(0, 0.225, 0);
			pose.m_85836_();
			pose.m_85841_(1f, 0.66f, 1f);
			cap.m_104301_(pose, capBuffer, light, overlay);
			pose.m_85849_();
			pose.m_85837_(0, 0.65, 0);
		}
		bottom.m_104301_(pose, capBuffer, light, overlay);
		pose.m_85849_();

		ItemStack focusStack = WandFocusItem.attached(stack);
		if (!focusStack.m_41619_()) {
			int color = ((WandFocusItem) focusStack.m_41720_()).color(focusStack);
			String ornament = ((WandFocusItem) focusStack.m_41720_()).ornamentTexture();
			if (ornament != null) {
				ItemRenderer ir = mc.m_91291_();
				// Ornament names that contain a colon are used as they are; the rest are looked up
				// under thaumcraft:item/.
				BakedModel ornamentModel = mc.m_91304_().getModel(ResourceLocation.parse(
						ornament.contains(":") ? ornament : "thaumcraft:item/" + ornament));
				pose.m_85836_();
				pose.m_252781_(Axis.f_252529_.m_252977_(180f));
				// Draws the ornament twice, the second copy turned 90 degrees about y, giving a
				// crossed pair.
				for (int i = 0; i < 2; i++) {
					pose.m_85836_();
					pose.m_252781_(Axis.f_252436_.m_252977_(i * 90));
					pose.m_85837_(0, 0.15, 0.0025);
					pose.m_85841_(0.5f, 0.5f, 0.8f);
					ir.m_115143_(focusStack, ItemDisplayContext.NONE, false, pose, buffers, light, overlay, ornamentModel);
					pose.m_85849_();
				}
				pose.m_85849_();
			}

			String image = ((WandFocusItem) focusStack.m_41720_()).depthTexture();
			if (image != null) {
				pose.m_85836_();
				// A focus with a depth texture gets an inner cube about 0.16 the size, drawn
				// before the translucent shell.
				pose.m_85837_(0, staff ? -0.15 : -0.09, 0);
				pose.m_85841_(staff ? 0.165f : 0.16f, staff ? 0.1765f : 0.16f, staff ? 0.165f : 0.16f);
				focusInterior(pose, buffers, image, light, overlay);
				pose.m_85849_();
			}

			pose.m_85836_();
			if (staff) {
				pose.m_85837_(0, -0.0475, 0);
			}
			pose.m_85841_(staff ? 0.525f : 0.5f, staff ? 0.5525f : 0.5f, staff ? 0.525f : 0.5f);
			java.time.LocalDate today = java.time.LocalDate.now();
			// On one calendar day each year the shell uses the spec_h texture instead of wand.
			String focusModel = today.getMonthValue() == 10 && today.getDayOfMonth() == 31 ? "spec_h" : "wand";
			// The focus colour is unpacked as RGB, so 0xFF8000 gives 1.0, 0.502, 0. Light swings
			// from 195 to 215 with age, and alpha drops from 0.95 to 0.6 when an interior cube is
			// drawn.
			focus.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(ResourceLocation.parse(
							"thaumcraft:textures/models/" + focusModel + ".png"))),
					(int) (205 + Math.sin(age / 3) * 10), overlay,
					((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f,
					image == null ? 0.95f : 0.6f);
			pose.m_85849_();
		}

		// Ten sceptre runes are spaced 36 degrees apart, and the whole ring turns one degree per
		// tick of age.
		if (sceptre) {
			for (int i = 0; i < 10; i++) {
				pose.m_85836_();
				pose.m_252781_(Axis.f_252436_.m_252977_(36 * i + age));
				rune(pose, buffers, 0.16, -0.01, -0.125, i, age);
				pose.m_85849_();
			}
		}

		// Four columns of 14 runes at 90-degree steps, placed at offsets 0.36 to 2.18. Each column
		// shifts its glyph run by 3 and wraps within 16 glyphs, so ring 3 with i 13 gives (13 + 9)
		// % 16 = 6.
		if (rod.runes()) {
			for (int ring = 0; ring < 4; ring++) {
				pose.m_85836_();
				pose.m_252781_(Axis.f_252436_.m_252977_(90 * (ring + 1)));
				for (int i = 0; i < 14; i++) {
					rune(pose, buffers, 0.36 + i * 0.14, -0.01, -0.08, (i + ring * 3) % 16, age);
				}
				pose.m_85849_();
			}
		}
		pose.m_85849_();
	}

	/** Draws one pulsing glyph from the script texture. */
	private void rune(PoseStack pose, MultiBufferSource buffers, double x, double y, double z, int index, float age) {
		// Each index is phase-shifted by 5 ticks so neighbours pulse out of step. Red stays within
		// 0.78 to 0.98, green within 0.53 to 0.73, and glow within ±0.2, giving alpha 0.4 to 0.8
		// and a half-size of 0.055 to 0.065.
		float r = (float) Math.sin((age + index * 5) / 5f) * 0.1f + 0.88f;
		float g = (float) Math.sin((age + index * 5) / 7f) * 0.1f + 0.63f;
		float glow = (float) Math.sin((age + index * 5) / 10f) * 0.2f;
		float size = 0.06f + glow / 40f;

		pose.m_85836_();
		// The z turn comes before the offset, so x, y and z are measured along the rotated axes.
		pose.m_252781_(Axis.f_252403_.m_252977_(90f));
		pose.m_85837_(x, y, z);

		Matrix4f matrix = pose.m_85850_().m_252922_();
		VertexConsumer vc = buffers.m_6299_(TCRenderTypes.runes(SCRIPT));
		// The glyph's u range is index/16 to one sixteenth beyond: index 3 samples u 0.1875 to
		// 0.25.
		float t = index / 16f;
		float s = t + 0.0625f;
		float alpha = glow + 0.6f;
		// Light is fixed at 200, whatever the world light is.
		vc.m_252986_(matrix, -size, size, 0).m_85950_(r, g, 0.2f, alpha).m_7421_(s, 1f).m_85969_(200).m_5752_();
		vc.m_252986_(matrix, size, size, 0).m_85950_(r, g, 0.2f, alpha).m_7421_(s, 0f).m_85969_(200).m_5752_();
		vc.m_252986_(matrix, size, -size, 0).m_85950_(r, g, 0.2f, alpha).m_7421_(t, 0f).m_85969_(200).m_5752_();
		vc.m_252986_(matrix, -size, -size, 0).m_85950_(r, g, 0.2f, alpha).m_7421_(t, 1f).m_85969_(200).m_5752_();
		pose.m_85849_();
	}

	/** Draws a unit cube with the given texture on every face, for the inside of a focus. */
	private static void focusInterior(PoseStack pose, MultiBufferSource buffers, String image, int light, int overlay) {
		VertexConsumer vc;
		if (image.contains(":")) {
			// Atlas sprites carry their own texture coordinates and sample from the atlas itself.
			TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
					.apply(ResourceLocation.parse(image));
			vc = sprite.m_118381_(buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_)));
		} else {
			// Plain names are read from thaumcraft:textures/item/<name>.png.
			vc = buffers.m_6299_(RenderType.m_110458_(ResourceLocation.parse("thaumcraft:textures/item/" + image + ".png")));
		}

		PoseStack.Pose frame = pose.m_85850_();
		for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
			net.minecraft.core.Vec3i n = dir.m_122436_();
			Vec3 normal = new Vec3(n.m_123341_(), n.m_123342_(), n.m_123343_());
			// Faces on the y axis take z as their up vector, because y would be parallel to their
			// normal and the cross product below would be zero.
			Vec3 up = dir.m_122434_() == net.minecraft.core.Direction.Axis.Y ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
			Vec3 right = up.m_82537_(normal);
			// The centre lies half a unit along the normal, so the cube spans -0.5 to 0.5 on each
			// axis.
			Vec3 centre = normal.m_82490_(0.5);
			for (int i = 0; i < 4; i++) {
				// Corners go (-1,-1), (-1,1), (1,1), (1,-1) in (sx, sy); u maps sx onto 0 to 1 and
				// v maps sy in reverse, so corner 0 has UV (0, 1).
				int sx = i == 0 || i == 1 ? -1 : 1;
				int sy = i == 0 || i == 3 ? -1 : 1;
				Vec3 corner = centre.m_82549_(right.m_82490_(sx * 0.5)).m_82549_(up.m_82490_(sy * 0.5));
				vc.m_252986_(frame.m_252922_(), (float) corner.f_82479_, (float) corner.f_82480_, (float) corner.f_82481_)
						.m_85950_(1f, 1f, 1f, 1f)
						.m_7421_((sx + 1) / 2f, (1 - sy) / 2f)
						.m_86008_(overlay)
						.m_85969_(light)
						.m_252939_(frame.m_252943_(), n.m_123341_(), n.m_123342_(), n.m_123343_())
						.m_5752_();
			}
		}
	}
}
