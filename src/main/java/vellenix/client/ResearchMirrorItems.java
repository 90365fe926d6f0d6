/*
 * Draws item icons, sending translucent ones through a separate buffer source that swaps each
 * requested render type for the mod's mirror variant; opaque colours use the normal item path.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

public class ResearchMirrorItems {
    private static final MirrorBuffers BUFFERS = new MirrorBuffers();

    /**
     * Wraps every requested render type. With no fixed buffers, all types share the one builder.
     */
    private static class MirrorBuffers extends MultiBufferSource.BufferSource {
        MirrorBuffers() {
            super(new BufferBuilder(256), Map.of());
        }

        @Override
        public VertexConsumer m_6299_(RenderType source) {
            return super.m_6299_(TCRenderTypes.researchMirrorItem(source));
        }
    }

    public static void draw(GuiGraphics graphics, ItemStack stack, int x, int y) {
        // The colour is copied so the saved values survive the colour calls below and can be
        // restored at the end.
        float[] color = RenderSystem.getShaderColor().clone();
        if (color[3] >= 1.0F) {
            graphics.m_280480_(stack, x, y);
            return;
        }
        // Flushes pending draws first, then builds a second context on the shared buffers with the
        // same pose and normal matrices, so the item lands in the same place.
        graphics.m_280262_();
        GuiGraphics mirrored = new GuiGraphics(Minecraft.m_91087_(), BUFFERS);
        mirrored.m_280168_().m_85850_().m_252922_().set(graphics.m_280168_().m_85850_().m_252922_());
        mirrored.m_280168_().m_85850_().m_252943_().set(graphics.m_280168_().m_85850_().m_252943_());
        try {
            mirrored.m_280246_(color[0], color[1], color[2], color[3]);
            mirrored.m_280480_(stack, x, y);
        } finally {
            // Flushing and restoring the colour in finally keeps the main context's tint even if
            // drawing throws.
            mirrored.m_280262_();
            graphics.m_280246_(color[0], color[1], color[2], color[3]);
        }
    }
}
