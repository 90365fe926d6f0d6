/*
 * Draws the deconstruction table block: the shared workbench body with this table's texture, a
 * small thaumometer model on top, and the stored item spinning and bobbing above it at reduced
 * alpha. While an aspect is pending, it also draws a rotating, aspect-colored rune quad just above
 * the table surface. The same table-and-thaumometer drawing backs a lazily created item renderer,
 * so the held item matches the placed block without the item or rune.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.content.DeconstructionTableBlockEntity;

public class DeconstructionTableRenderer implements BlockEntityRenderer<DeconstructionTableBlockEntity> {
    private static final ResourceLocation TABLE =
            ResourceLocation.parse("thaumcraft:textures/models/decontable.png");
    /**
     * Created on the first call to itemRenderer and reused after that.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    /**
     * Needs nothing from the context; all state is read from the block entity on each frame.
     */
    public DeconstructionTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Shared by block and item rendering, so it uses no block entity. The thaumometer is centered
     * on the table top, turned -90 degrees and scaled by 0.8 then 0.3125, a net 0.25.
     */
    private static void table(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        ArcaneWorkbenchRenderer.renderTable(pose, buffers, light, overlay, TABLE);
        pose.m_85836_();
        pose.m_85837_(0.5D, 1.0D, 0.5D);
        pose.m_85841_(0.8F, 0.8F, 0.8F);
        pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
        pose.m_85841_(0.3125F, 0.3125F, 0.3125F);
        ThaumometerRenderer.instance().renderModel(pose, buffers, light, overlay, false);
        pose.m_85849_();
    }

    @Override
    public void m_6922_(DeconstructionTableBlockEntity table, float partial, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        table(pose, buffers, light, overlay);
        Minecraft minecraft = Minecraft.m_91087_();
        // Animation time comes from the entity returned by m_91288_, so every table spins in step;
        // with no such entity it stays at 0.
        float gameTime = minecraft.m_91288_() == null ? 0.0F : minecraft.m_91288_().f_19797_ + partial;
        // The item is drawn only when the container is not empty, and only slot 0 is shown.
        if (!table.m_7983_()) {
            pose.m_85836_();
            // The inner value ranges from 0 to 0.4, and its sine is at most about 0.39, so after
            // the factor of 0.1 the bob stays between 0 and about 0.04.
            double bob = Math.sin(Math.sin(gameTime / 14.0F) * 0.2D + 0.2D) * 0.1D;
            pose.m_85837_(0.5D, 1.15D + bob + 0.1D, 0.5D);
            pose.m_252781_(Axis.f_252436_.m_252977_(gameTime % 360.0F));
            // Block items are doubled in size so they read at the same scale as flat items.
            if (table.m_8020_(0).m_41720_() instanceof BlockItem) {
                pose.m_85841_(2.0F, 2.0F, 2.0F);
            }
            // Each requested buffer is remapped through deconstructionItem and wrapped in
            // AlphaVertex, so every vertex of the item is drawn at three quarters alpha.
            MultiBufferSource alpha = type -> new AlphaVertex(buffers.m_6299_(TCRenderTypes.deconstructionItem(type)));
            // Draws a copy with a count of 1, so a stack shows as a single item.
            minecraft.m_91291_().m_269128_(table.m_8020_(0).m_255036_(1), ItemDisplayContext.GROUND,
                    light, overlay, pose, alpha, table.m_58904_(), 0);
            pose.m_85849_();
        }
        Aspect aspect = table.pending();
        if (aspect == null) {
            return;
        }
        // The rune lies flat just above the table top, turned 90 degrees onto the horizontal and
        // spun with gameTime.
        pose.m_85836_();
        pose.m_85837_(0.5D, 1.081D, 0.5D);
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(gameTime % 360.0F));
        int color = aspect.color();
        VertexConsumer vertices = buffers.m_6299_(TCRenderTypes.runes(aspect.texture()));
        // Splits the packed 0xRRGGBB color into channels from 0 to 1; 0xFF8000 gives 1.0, about
        // 0.5 and 0.0.
        ClientFocusEffects.quad(vertices, pose.m_85850_().m_252922_(), 0.192F, 0.0F, 0.0F, 1.0F, 1.0F,
                ((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, 0.8F, light);
        pose.m_85849_();
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack item, ItemDisplayContext context, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
                    DeconstructionTableRenderer.table(pose, buffers, light, overlay);
                }
            };
        }
        return itemRenderer;
    }

    /**
     * Forwards every call unchanged except the two color calls, whose alpha is scaled with integer
     * math, so 255 becomes 191. Chained calls return this rather than the delegate, so later calls
     * in the chain stay wrapped.
     */
    private record AlphaVertex(VertexConsumer delegate) implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(red, green, blue, alpha * 3 / 4);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(red, green, blue, alpha * 3 / 4);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }
}
