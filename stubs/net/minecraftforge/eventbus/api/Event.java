// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: only what this mod calls, with plain bodies.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
    public @interface HasResult {}
    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;
    public Event() {}
    public boolean isCancelable() { for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) if (c.isAnnotationPresent(Cancelable.class)) return true; return false; }
    public boolean isCanceled() { return canceled; }
    /**
     * Only cancelling an uncancelable event throws here, and it throws IllegalStateException;
     * Forge throws UnsupportedOperationException for any call on such an event.
     */
    public void setCanceled(boolean cancel) { if (cancel && !isCancelable()) throw new IllegalStateException("Attempted to cancel an uncancelable event " + getClass().getName()); canceled = cancel; }
    public Result getResult() { return result; }
    public void setResult(Result value) { result = value; }
    public void setPhase(EventPriority value) { phase = value; }
}
