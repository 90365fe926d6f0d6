// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: only what this mod calls, with plain bodies.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; this.bufferSource = bufferSource; }

    public PoseStack m_280168_() { return pose; }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    /**
     * This and the next method give 0 in this stub, while the game gives the window's scaled GUI
     * width and height.
     */
    public int m_280182_() { return 0; }
    public int m_280206_() { return 0; }
    public void m_280262_() { }
    public void flush() { }
    public void m_280246_(float red, float green, float blue, float alpha) { }
    public void setColor(float red, float green, float blue, float alpha) { m_280246_(red, green, blue, alpha); }
    public void m_280588_(int minX, int minY, int maxX, int maxY) { }
    public void m_280618_() { }

    /**
     * Fill and every texture, item and tooltip method below do nothing here, whereas the game
     * draws them into the current pose and buffers.
     */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) { }
    public void fill(int minX, int minY, int maxX, int maxY, int color) { }

    /**
     * Every string drawer returns 0 and draws nothing here, where the game draws the text and
     * returns the x position just past it.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return 0; }
    public int m_280488_(Font font, String text, int x, int y, int color) { return 0; }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return 0; }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return 0; }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return 0; }
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return 0; }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return 0; }
    public int drawString(Font font, String text, int x, int y, int color) { return 0; }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return 0; }
    public int drawString(Font font, Component text, int x, int y, int color) { return 0; }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return 0; }
    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) { return 0; }
    public void m_280137_(Font font, String text, int x, int y, int color) { }
    public void m_280653_(Font font, Component text, int x, int y, int color) { }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { }
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) { }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { }
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { }
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) { }
    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) { }
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { }

    public void m_280480_(ItemStack stack, int x, int y) { }
    public void m_280370_(Font font, ItemStack stack, int x, int y) { }
    public void renderItem(ItemStack stack, int x, int y) { }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) { }
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) { }
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) { }
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) { }
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) { }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { }
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) { }
}
