// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceLocation registryName;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private Supplier<RegistryBuilder<T>> registryFactory;
    private boolean seenRegisterEvent;
    private DeferredRegister(ResourceLocation registryName, String modid) { this.registryName = registryName; this.modid = modid; }
    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) { return new DeferredRegister<>(registry.getRegistryName(), modid); }
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) { return new DeferredRegister<>(key.m_135782_(), modid); }
    public static <B> DeferredRegister<B> create(ResourceLocation registryName, String modid) { return new DeferredRegister<>(registryName, modid); }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation key = new ResourceLocation(modid, name);
        RegistryObject<I> ret = RegistryObject.create(key, registryName, modid);
        if (entries.putIfAbsent((RegistryObject<T>) ret, sup) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return ret;
    }

    public Supplier<IForgeRegistry<T>> makeRegistry(Supplier<RegistryBuilder<T>> sup) {
        if (registryFactory != null) throw new IllegalStateException("Cannot create a registry twice for " + registryName);
        registryFactory = sup;
        // The supplier gives the registry at any time, even before NewRegistryEvent; in Forge it
        // gives null until that event creates the registry.
        return () -> ForgeRegistry.<T>of(registryName);
    }

    public void register(IEventBus bus) {
        ForgeRegistry.of(registryName); // the registry exists from the start, as in the game
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
        if (registryFactory != null) bus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, NewRegistryEvent.class, this::createRegistry);
    }

    private void createRegistry(NewRegistryEvent event) { event.create(registryFactory.get().setName(registryName)); }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().m_135782_().equals(registryName)) return;
        seenRegisterEvent = true;
        IForgeRegistry<T> registry = event.getForgeRegistry();
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            e.getKey().updateReference(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableList(new ArrayList<>(entries.keySet())); }
    public ResourceLocation getRegistryName() { return registryName; }
    public ResourceKey<Registry<T>> getRegistryKey() { return ResourceKey.m_135788_(registryName); }
}
