// Stand-in for Forge's net.minecraftforge.registries.NewRegistryEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class NewRegistryEvent extends Event implements IModBusEvent {
    private final List<Runnable> created = new ArrayList<>();
    public NewRegistryEvent() {}
    public <V> Supplier<IForgeRegistry<V>> create(RegistryBuilder<V> builder) { return create(builder, r -> {}); }
    public <V> Supplier<IForgeRegistry<V>> create(RegistryBuilder<V> builder, Consumer<IForgeRegistry<V>> onFill) {
        // Built at once; Forge builds it after the event, and its supplier gives null until then.
        IForgeRegistry<V> reg = builder.create();
        created.add(() -> onFill.accept(reg));
        return () -> reg;
    }
    // Hands each created registry to its callback, as the loader does after dispatch.
    public void fill() { created.forEach(Runnable::run); created.clear(); }
}
