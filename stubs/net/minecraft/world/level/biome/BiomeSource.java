// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/**
 * Collects m_274359_ into a new set on every m_207840_ call, where the game memoizes the possible
 * biomes.
 */
public abstract class BiomeSource implements BiomeResolver {
    public static final Codec<BiomeSource> f_47888_ = new Codec<BiomeSource>() {};

    protected BiomeSource() {}
    protected abstract Codec<? extends BiomeSource> m_5820_();
    protected abstract Stream<Holder<Biome>> m_274359_();
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
    public Set<Holder<Biome>> m_207840_() { return m_274359_().collect(Collectors.toSet()); }
}
