// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeResolver: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public interface BiomeResolver {
    Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
