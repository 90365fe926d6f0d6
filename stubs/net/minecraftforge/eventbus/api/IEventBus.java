// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: only what this mod calls, with plain bodies.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);
    void unregister(Object object);
    boolean post(Event event);
}
