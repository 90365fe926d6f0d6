// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.FeaturePlaceContext: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class FeaturePlaceContext<FC extends FeatureConfiguration> {
    private final Optional<ConfiguredFeature<?, ?>> topFeature;
    private final WorldGenLevel level;
    private final ChunkGenerator chunkGenerator;
    private final RandomSource random;
    private final BlockPos origin;
    /**
     * The config and the top feature are stored but have no getter here, unlike Minecraft.
     */
    private final FC config;

    public FeaturePlaceContext(Optional<ConfiguredFeature<?, ?>> topFeature, WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin, FC config) {
        this.topFeature = topFeature; this.level = level; this.chunkGenerator = chunkGenerator; this.random = random; this.origin = origin; this.config = config;
    }

    public WorldGenLevel m_159774_() { return level; }
    public ChunkGenerator m_159775_() { return chunkGenerator; }
    public RandomSource m_225041_() { return random; }
    public BlockPos m_159777_() { return origin; }
}
