// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

/**
 * Gives a null codec, no possible biomes and a null biome at every position, unlike the game's
 * lookup in its parameters.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    private final Holder<MultiNoiseBiomeSourceParameterList> parameters;

    private MultiNoiseBiomeSource(Holder<MultiNoiseBiomeSourceParameterList> parameters) { this.parameters = parameters; }
    public static MultiNoiseBiomeSource m_274591_(Holder<MultiNoiseBiomeSourceParameterList> parameters) { return new MultiNoiseBiomeSource(parameters); }
    protected Codec<? extends BiomeSource> m_5820_() { return null; }
    protected Stream<Holder<Biome>> m_274359_() { return Stream.empty(); }
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) { return null; }
}
