// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType f_107429_ = simple("TERRAIN_SHEET");
    ParticleRenderType f_107430_ = simple("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType f_107431_ = simple("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType f_107432_ = simple("PARTICLE_SHEET_LIT");
    ParticleRenderType f_107433_ = simple("CUSTOM");
    ParticleRenderType f_107434_ = simple("NO_RENDER");

    void m_6505_(BufferBuilder builder, TextureManager textures);
    void m_6294_(Tesselator tesselator);

    private static ParticleRenderType simple(String name) {
        return new ParticleRenderType() {
            // Does nothing here, whereas most of Minecraft's particle render types set up shader,
            // texture and blending before drawing.
            @Override public void m_6505_(BufferBuilder builder, TextureManager textures) { }
            @Override public void m_6294_(Tesselator tesselator) { }
            @Override public String toString() { return name; }
        };
    }
}
