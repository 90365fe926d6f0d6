// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    @Deprecated public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> texturesByName = new HashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }
    /**
     * The map is never filled, so every lookup gives null; Minecraft gives the missing-texture
     * sprite for an unknown name.
     */
    public TextureAtlasSprite m_118316_(ResourceLocation name) { return texturesByName.get(name); }
    public TextureAtlasSprite getSprite(ResourceLocation name) { return m_118316_(name); }
    public ResourceLocation location() { return location; }
}
