// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    private RandomState() {}
    /**
     * Ignores every argument here; Minecraft builds its noises from the seed.
     */
    public static RandomState m_255302_(NoiseGeneratorSettings settings, HolderGetter<?> noises, long seed) { return new RandomState(); }
    public Climate.Sampler m_224579_() { return sampler; }
}
