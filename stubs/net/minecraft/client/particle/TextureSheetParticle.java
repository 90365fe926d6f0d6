// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    protected void m_108337_(TextureAtlasSprite sprite) { this.f_108321_ = sprite; }
    /**
     * A missing sprite gives full 0 to 1 texture bounds here, where Minecraft would throw.
     */
    @Override protected float m_5970_() { return f_108321_ == null ? 0.0F : f_108321_.m_118409_(); }
    @Override protected float m_5952_() { return f_108321_ == null ? 1.0F : f_108321_.m_118410_(); }
    @Override protected float m_5951_() { return f_108321_ == null ? 0.0F : f_108321_.m_118411_(); }
    @Override protected float m_5950_() { return f_108321_ == null ? 1.0F : f_108321_.m_118412_(); }
}
