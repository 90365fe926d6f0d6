// Stand-in for Minecraft's net.minecraft.world.level.chunk.ProtoChunk: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;

public class ProtoChunk extends ChunkAccess {
    private ChunkStatus status = ChunkStatus.f_62314_;

    /**
     * Ignores the height, biome and blending arguments and builds no sections, unlike Minecraft.
     */
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor height, Registry<Biome> biomes, BlendingData blending) { super(pos, new LevelChunkSection[0]); }
    public ChunkStatus m_6415_() { return status; }
    public void m_7150_(ChunkStatus status) { this.status = status; }
}
