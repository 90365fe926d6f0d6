// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions: only what this mod calls, with plain bodies.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
