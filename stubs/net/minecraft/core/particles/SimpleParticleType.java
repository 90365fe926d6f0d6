// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: only what this mod calls, with plain bodies.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }
}
