// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.ChunkStorage: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk.storage;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkStorage implements AutoCloseable {
    /**
     * Always empty here; Minecraft reads the stored chunk.
     */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) { return CompletableFuture.completedFuture(Optional.empty()); }
    public void close() throws java.io.IOException {}
}
