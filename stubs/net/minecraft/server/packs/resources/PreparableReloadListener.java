// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);
interface PreparationBarrier { <T> CompletableFuture<T> m_6769_(T value); }
}
