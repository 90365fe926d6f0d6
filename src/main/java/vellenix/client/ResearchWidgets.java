/*
 * Draws flat GUI pieces: smallButton stretches an 8×8 texture as a nine-slice button, and panel
 * stacks solid fills into a framed box.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ResearchWidgets {
    private ResearchWidgets() {}

    /**
     * Corners come from 2-pixel source slices and the 4-pixel middle stretches to width-4 by
     * height-4, so width and height are expected to be at least 4. A hovered button draws at full
     * brightness and any other at 0.8.
     */
    public static void smallButton(GuiGraphics g, int x, int y, int width, int height, boolean hovered) {
        ResourceLocation texture = ResourceLocation.parse("thaumcraft:textures/gui/research_button.png");
        g.m_280262_();
        float brightness = hovered ? 1f : 0.8f;
        g.m_280246_(brightness, brightness, brightness, 1f);
        int[] source = {0, 2, 6};
        int[] size = {2, 4, 2};
        int[] targetX = {0, 2, width - 2};
        int[] targetY = {0, 2, height - 2};
        int[] targetWidth = {2, width - 4, 2};
        int[] targetHeight = {2, height - 4, 2};
        for (int row = 0; row < 3; ++row) for (int column = 0; column < 3; ++column)
                LegacyGui.blit(g, texture, x + targetX[column], y + targetY[row], targetWidth[column],
                        targetHeight[row], source[column], source[row], size[column], size[row], 8, 8);
        // Resets the tint so later draws on the same graphics object are not darkened.
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    /**
     * Draws four nested fills: a dark 1-pixel frame, a mid ring, the inner fill and a 1-pixel
     * highlight line at y+3. The parchment flag picks the lighter pair of colours.
     */
    public static void panel(GuiGraphics g, int x, int y, int width, int height, boolean parchment) {
        g.m_280509_(x, y, x + width, y + height, 0xFF392A1C);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1,
                parchment ? 0xFFB99A5F : 0xFF90713F);
        g.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2,
                parchment ? 0xFFE2D0A3 : 0xFFCDB98D);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + 4, 0xFFEADBB6);
    }
}
