// Stand-in for Forge's net.minecraftforge.event.level.ChunkEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.event.level.LevelEvent;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;
    /**
     * Passes null as the level, whereas Forge asks the chunk for its level.
     */
    public ChunkEvent(ChunkAccess chunk) { super(null); this.chunk = chunk; }
    public ChunkEvent(ChunkAccess chunk, LevelAccessor level) { super(level); this.chunk = chunk; }
    public ChunkAccess getChunk() { return chunk; }
    public static class Load extends ChunkEvent {
        private final boolean newChunk;
        public Load(ChunkAccess chunk, boolean newChunk) { super(chunk); this.newChunk = newChunk; }
    }
}
