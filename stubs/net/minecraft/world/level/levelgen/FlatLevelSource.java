// Stand-in for Minecraft's net.minecraft.world.level.levelgen.FlatLevelSource: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource(BiomeSource biomeSource) { super(biomeSource); }
}
