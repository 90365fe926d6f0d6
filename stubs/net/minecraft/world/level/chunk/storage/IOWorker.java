// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.IOWorker: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class IOWorker implements AutoCloseable {
    private final Map<ChunkPos, CompoundTag> pending = new HashMap<>();

    protected IOWorker(Path folder, boolean sync, String name) {}
    /**
     * Holds tags in memory only and completes at once, while Minecraft writes them to region files
     * on disk.
     */
    public CompletableFuture<Void> m_63538_(ChunkPos pos, CompoundTag tag) { pending.put(pos, tag); return CompletableFuture.completedFuture(null); }
    public CompletableFuture<Optional<CompoundTag>> m_156587_(ChunkPos pos) { return CompletableFuture.completedFuture(Optional.ofNullable(pending.get(pos))); }
    public CompletableFuture<Void> m_182498_(boolean flush) { return CompletableFuture.completedFuture(null); }
    public void close() throws java.io.IOException {}
}
