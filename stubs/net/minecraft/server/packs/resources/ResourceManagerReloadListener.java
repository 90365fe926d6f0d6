// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);
    /**
     * Ignores both profilers; Minecraft records this apply step on applyProfiler.
     */
    @Override default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor) { return barrier.m_6769_(null).thenRunAsync(() -> m_6213_(manager), gameExecutor); }
}
