// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    protected final int[] f_111292_;
    protected final int f_111293_;
    protected final Direction f_111294_;
    protected final TextureAtlasSprite f_111295_;
    private final boolean shade;
    private final boolean hasAmbientOcclusion;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) { this(vertices, tintIndex, direction, sprite, shade, true); }
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, boolean hasAmbientOcclusion) {
        this.f_111292_ = vertices; this.f_111293_ = tintIndex; this.f_111294_ = direction; this.f_111295_ = sprite; this.shade = shade; this.hasAmbientOcclusion = hasAmbientOcclusion;
    }

    public TextureAtlasSprite m_173410_() { return f_111295_; }
    public int[] m_111303_() { return f_111292_; }
    public int m_111305_() { return f_111293_; }
    public Direction m_111306_() { return f_111294_; }
    public boolean m_111307_() { return shade; }
    public boolean hasAmbientOcclusion() { return hasAmbientOcclusion; }
    public Direction getDirection() { return f_111294_; }
    public TextureAtlasSprite getSprite() { return f_111295_; }
}
