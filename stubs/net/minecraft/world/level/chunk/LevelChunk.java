// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.FullChunkStatus;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) { super(pos, new LevelChunkSection[0]); this.level = level; }
    public ChunkStatus m_6415_() { return ChunkStatus.f_62326_; }
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    /**
     * Always FULL here, while Minecraft reports the chunk holder's current status, which can be
     * lower.
     */
    public FullChunkStatus m_287138_() { return FullChunkStatus.FULL; }
}
