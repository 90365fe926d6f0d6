// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();
    public ParallelDispatchEvent() {}
    /**
     * The returned future is complete before the work runs, unlike Forge's.
     */
    public CompletableFuture<Void> enqueueWork(Runnable r) { synchronized (work) { work.add(r); } return CompletableFuture.completedFuture(null); }
    public <T> CompletableFuture<T> enqueueWork(Supplier<T> s) { CompletableFuture<T> f = new CompletableFuture<>(); enqueueWork(() -> f.complete(s.get())); return f; }
    // Runs the queued work in order, as the loader does on the main thread after dispatch.
    public void runEnqueuedWork() { List<Runnable> copy; synchronized (work) { copy = new ArrayList<>(work); work.clear(); } copy.forEach(Runnable::run); }
}
