// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;

    protected ChunkGenerator(BiomeSource biomeSource) { this.f_62137_ = biomeSource; }
    public BiomeSource m_62218_() { return f_62137_; }
    /**
     * Fixed at 63, and the next two give 0 and null; in Minecraft each generator supplies these.
     */
    public int m_6337_() { return 63; }
    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) { return 0; }
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState random) { return null; }
}
