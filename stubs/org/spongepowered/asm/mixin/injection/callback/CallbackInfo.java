// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;
    public CallbackInfo(String name, boolean cancellable) { this.name = name; this.cancellable = cancellable; }
    public String getId() { return name; }
    public boolean isCancelled() { return cancelled; }
    /**
     * This stub throws IllegalStateException, whereas Mixin throws CancellationException when a
     * call that is not cancellable is cancelled.
     */
    public void cancel() { if (!cancellable) throw new IllegalStateException("Not cancellable: " + name); cancelled = true; }
}
