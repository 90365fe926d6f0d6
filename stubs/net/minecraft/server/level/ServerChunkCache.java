// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_ = new ChunkMap();
    /**
     * Always null here, as if unloaded; the game returns loaded full chunks.
     */
    public LevelChunk m_7131_(int x, int z) { return null; }
    public LevelChunk getChunkNow(int x, int z) { return m_7131_(x, z); }
    public ChunkGenerator m_8481_() { return null; }
    public RandomState m_214994_() { return null; }
    public ChunkGeneratorStructureState m_255415_() { return null; }
}
