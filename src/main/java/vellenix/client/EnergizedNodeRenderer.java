/*
 * Renders aura nodes as layered, camera-facing textured quads. The block-entity render method
 * draws its node through renderNode with a 64-block fade range and then adds an animated ring on
 * top. renderNode draws one coloured strip per aspect, each with its own pulse and spin, and then
 * a white core whose texture row depends on the node type. With no aspects, or when not visible,
 * it draws only a faint placeholder. strip rotates around a fixed axis and emits one quad from a
 * 32 by 32 cell atlas, using a render type that either draws through blocks or does not.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.AuraNodeModifier;
import vellenix.content.AuraNodeType;
import vellenix.content.EnergizedNodeBlockEntity;

public class EnergizedNodeRenderer implements BlockEntityRenderer<EnergizedNodeBlockEntity> {
    private static final ResourceLocation NODES = ResourceLocation.parse("thaumcraft:textures/misc/nodes.png");
    private static final ResourceLocation RING = ResourceLocation.parse("thaumcraft:textures/items/lightningringv.png");

    /**
     * The provider context is not used.
     */
    public EnergizedNodeRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void m_6922_(EnergizedNodeBlockEntity node, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Always visible, never drawn through blocks, and fading out at 64 blocks from the viewer.
        renderNode(node.m_58899_(), node.aura(), node.nodeType(), node.nodeModifier(), true,
                false, 64, pose, buffers);

        Minecraft minecraft = Minecraft.m_91087_();
        long nanoTime = System.nanoTime();
        pose.m_85836_();
        pose.m_85837_(.5, .5, .5);
        pose.m_252781_(minecraft.f_91063_.m_109153_().m_253121_());
        // The ring frame advances every 40 ms over 16 frames, offset by the node's x minus the
        // camera's x so that nodes at different positions are out of step.
        int frame = Math.floorMod(nanoTime / 40_000_000L
                        + (long) (node.m_58899_().m_123341_() - minecraft.f_91063_.m_109153_().m_90583_().f_82479_),
                16);
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.runes(RING)), pose.m_85850_().m_252922_(),
                .33f, frame / 16f, 0f, (frame + 1) / 16f, 1f, 1f, 1f, 1f, .9f, 0xDC);
        pose.m_85849_();
    }

    /**
     * Pushes a pose at the block centre turned toward the camera and pops it at the end, leaving
     * the caller's stack balanced. Nothing is drawn when there is no viewer entity.
     */
    static void renderNode(BlockPos position, AspectAmounts aura, AuraNodeType type,
            AuraNodeModifier modifier, boolean visible, boolean throughBlocks, double range,
            PoseStack pose, MultiBufferSource buffers) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity viewer = minecraft.m_91288_();
        if (viewer == null) {
            return;
        }
        double distance = viewer.m_20182_().m_82554_(Vec3.m_82512_(position));
        long nanoTime = System.nanoTime();
        // Rotation is counted in 5 ms units, and the texture frame moves in 40 ms steps over 32
        // frames, offset by the block's x.
        long rotationTime = nanoTime / 5_000_000L;
        int frame = Math.floorMod(nanoTime / 40_000_000L + position.m_123341_(), 32);
        pose.m_85836_();
        pose.m_85837_(.5, .5, .5);
        pose.m_252781_(minecraft.f_91063_.m_109153_().m_253121_());

        int aspects = aura.aspects().size();
        // With no aspects, or when hidden, only a faint white strip from row 1 is drawn, and range
        // is not checked.
        if (aspects == 0 || !visible) {
            strip(pose, buffers, frame, 1, 0, .5f, .1f, 0xFFFFFF, false, false);
        } else if (distance <= range) {
            // Linear distance fade: 16 blocks at range 64 gives 0.75. The modifier then scales it,
            // with FADING oscillating between 0.08 and 0.58 as the viewer's tick count advances.
            float alpha = (float) (1 - distance / range);
            if (modifier != null) {
                alpha *= switch (modifier) {
                    case BRIGHT -> 1.5f;
                    case PALE -> .66f;
                    case FADING -> (float) Math.sin(viewer.f_19797_ / 3f) * .25f + .33f;
                };
            }
            int index = 0;
            float angle = 0;
            double totalAmount = 0;
            for (Aspect aspect : aura.aspects()) {
                int amount = NodeVisualSize.amount(aura.amount(aspect));
                totalAmount += amount;
                // Each aspect gets its own pulse period of 14 - index, with index 14 set to 1
                // instead of zero. The pulse factor lies between 0.25 and 0.75, so amount 50 gives
                // a size between 0.45 and 0.95.
                float period = index == 14 ? 1 : 14 - index;
                float size = .2f + ((float) Math.sin(viewer.f_19797_ / period) * .25f + .5f)
                        * (amount / 50f);
                // The spin period grows by 500 units per aspect, so the first aspect turns once
                // every 25 s and the second every 27.5 s. angle keeps the last aspect's value for
                // use by the core.
                int rotationPeriod = 5_000 + 500 * index++;
                angle = (float) Math.floorMod(rotationTime, rotationPeriod)
                        / rotationPeriod * (float) (Math.PI * 2);
                // 771 is GL_ONE_MINUS_SRC_ALPHA
                boolean translucent = aspect.blendFactor() == 771;
                // Alpha is shared among aspects, so four aspects halve it, and translucent aspects
                // get 1.5 times as much; strip caps the result at 1.
                strip(pose, buffers, frame, 0, angle, size,
                        alpha * (translucent ? 1.5f : 1f) / Math.max(1f, aspects / 2f),
                        aspect.color(), translucent, throughBlocks);
            }

            int row = switch (type) {
                case NORMAL -> 1;
                case DARK -> 2;
                case HUNGRY -> 3;
                case PURE -> 4;
                case TAINTED -> 5;
                case UNSTABLE -> 6;
            };
            // Core size grows with the average visual amount: an average of 30 gives 0.3, which
            // becomes 0.225 for HUNGRY. UNSTABLE cores do not spin.
            float coreSize = (float) (.1 + totalAmount / aspects / 150);
            if (type == AuraNodeType.HUNGRY) {
                coreSize *= .75f;
            }
            strip(pose, buffers, frame, row, type == AuraNodeType.UNSTABLE ? 0 : angle, coreSize,
                    alpha, 0xFFFFFF, type == AuraNodeType.DARK || type == AuraNodeType.TAINTED,
                    throughBlocks);
        }
        pose.m_85849_();
    }

    private static void strip(PoseStack pose, MultiBufferSource buffers, int frame, int row, float angle,
            float radius, float alpha, int rgb, boolean translucent, boolean throughBlocks) {
        pose.m_85836_();
        // Rotates by angle around the fixed Axis constant, inside a push and pop, so each strip's
        // spin does not affect the next.
        pose.m_252781_(Axis.f_252403_.m_252961_(angle));
        RenderType type = throughBlocks
                ? TCRenderTypes.revealedNode(NODES, translucent)
                : TCRenderTypes.node(NODES, translucent);
        // The texture cell is column frame, row row in a 32 by 32 grid, and rgb is split into its
        // three 8-bit channels.
        ClientFocusEffects.quad(buffers.m_6299_(type), pose.m_85850_().m_252922_(), radius,
                frame / 32f, row / 32f, (frame + 1) / 32f, (row + 1) / 32f,
                ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f,
                (rgb & 0xff) / 255f, Math.min(1f, alpha), 0xDC);
        pose.m_85849_();
    }
}
