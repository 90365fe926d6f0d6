// Stand-in for Minecraft's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation MISSING_TEXTURE_LOCATION = new ResourceLocation("missingno");
    public static ResourceLocation m_118071_() { return MISSING_TEXTURE_LOCATION; }
}
