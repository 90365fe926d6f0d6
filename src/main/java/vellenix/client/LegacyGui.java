package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * Blits for the legacy GUI sheets. Those sheets rely on translucent pixels and on the tint set
 * with setColor (alpha included), so every draw runs with the default blend enabled, as the old
 * textured-rectangle drawing did.
 */
public final class LegacyGui {
    private LegacyGui() {}

    /** Region of a 256x256 sheet, drawn at its own size. */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int u, int v,
            int width, int height) {
        blend();
        graphics.m_280218_(texture, x, y, u, v, width, height);
        // Blend is switched off after every draw so later GUI drawing does not inherit it.
        RenderSystem.disableBlend();
    }

    /** Region of a sheet of the given size, drawn at its own size. */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        blend();
        graphics.m_280163_(texture, x, y, u, v, width, height, textureWidth, textureHeight);
        RenderSystem.disableBlend();
    }

    /** Region uWidth x vHeight of a sheet of the given size, stretched to width x height. */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height,
            float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blend();
        graphics.m_280411_(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
        RenderSystem.disableBlend();
    }

    /** A whole atlas sprite, stretched to width x height at depth z. */
    public static void blit(GuiGraphics graphics, int x, int y, int z, int width, int height,
            TextureAtlasSprite sprite) {
        blend();
        graphics.m_280159_(x, y, z, width, height, sprite);
        RenderSystem.disableBlend();
    }

    private static void blend() {
        RenderSystem.enableBlend();
        // Standard alpha blending, so translucent pixels and the tint's alpha take effect.
        RenderSystem.defaultBlendFunc();
    }
}
