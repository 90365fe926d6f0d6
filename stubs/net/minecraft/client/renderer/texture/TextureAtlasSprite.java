// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    protected TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation; this.contents = contents;
        this.u0 = (float) x / atlasWidth; this.u1 = (float) (x + contents.m_246492_()) / atlasWidth;
        this.v0 = (float) y / atlasHeight; this.v1 = (float) (y + contents.m_245330_()) / atlasHeight;
    }

    public SpriteContents m_245424_() { return contents; }
    public SpriteContents contents() { return contents; }
    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }
    public float m_118367_(double u) { return u0 + (u1 - u0) * (float) u / 16.0F; }
    public float m_118393_(double v) { return v0 + (v1 - v0) * (float) v / 16.0F; }
    /**
     * Returns the consumer unwrapped in this stub; Minecraft wraps it so incoming UVs are remapped
     * into this sprite's region.
     */
    public VertexConsumer m_118381_(VertexConsumer consumer) { return consumer; }
}
