// Stand-in for Forge's net.minecraftforge.event.level.ChunkDataEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;
    /**
     * Goes through ChunkEvent's one-argument constructor, so a Load built here has a null level.
     */
    public ChunkDataEvent(ChunkAccess chunk, CompoundTag data) { super(chunk); this.data = data; }
    public ChunkDataEvent(ChunkAccess chunk, LevelAccessor level, CompoundTag data) { super(chunk, level); this.data = data; }
    public CompoundTag getData() { return data; }
    public static class Load extends ChunkDataEvent {
        private final ChunkStatus.ChunkType status;
        public Load(ChunkAccess chunk, CompoundTag data, ChunkStatus.ChunkType status) { super(chunk, data); this.status = status; }
        public ChunkStatus.ChunkType getStatus() { return status; }
    }
    public static class Save extends ChunkDataEvent { public Save(ChunkAccess chunk, LevelAccessor level, CompoundTag data) { super(chunk, level, data); } }
}
