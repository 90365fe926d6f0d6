// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final ForgeRegistry<?> registry;
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; this.registry = ForgeRegistry.of(registryKey.m_135782_()); }
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
    /**
     * Always gives a registry here, made on demand if needed; Forge gives null for a registry it
     * does not wrap.
     */
    @SuppressWarnings("unchecked") public <T> IForgeRegistry<T> getForgeRegistry() { return (IForgeRegistry<T>) registry; }
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (key.m_135782_().equals(registryKey.m_135782_())) ((ForgeRegistry<T>) registry).register(name, valueSupplier.get());
    }
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (key.m_135782_().equals(registryKey.m_135782_())) consumer.accept((name, value) -> register(key, name, () -> value));
    }
    @FunctionalInterface public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);
        default void register(String name, T value) { register(new ResourceLocation(name), value); }
    }
}
