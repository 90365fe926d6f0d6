// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle: only what this mod calls, with plain bodies.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    /**
     * Draws nothing here; Minecraft writes a camera-facing quad to the buffer.
     */
    @Override public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) { }
    public float m_5902_(float partialTick) { return f_107663_; }
    @Override public Particle m_107268_(float scale) { f_107663_ *= scale; return super.m_107268_(scale); }
    protected abstract float m_5970_();
    protected abstract float m_5952_();
    protected abstract float m_5951_();
    protected abstract float m_5950_();
}
