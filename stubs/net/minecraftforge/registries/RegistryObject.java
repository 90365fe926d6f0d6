// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceLocation registryName;
    private T value;
    private RegistryObject(ResourceLocation name, ResourceLocation registryName) { this.name = name; this.registryName = registryName; }
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) { return new RegistryObject<>(name, registry.getRegistryName()); }
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) { return new RegistryObject<>(name, registryKey.m_135782_()); }
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceLocation registryName, String modid) { return new RegistryObject<>(name, registryName); }
    @SuppressWarnings("unchecked")
    private T lookup() {
        // Reads the registry lazily by name; in a defaulted registry a missing name yields the
        // default entry, so the object counts as present, unlike Forge, which checks the key
        // first.
        if (value == null) { ForgeRegistry<?> r = ForgeRegistry.get(registryName); if (r != null) value = (T) r.getValue(name); }
        return value;
    }
    @SuppressWarnings("unchecked") public void updateReference(Object v) { value = (T) v; }
    @Override public T get() { T v = lookup(); if (v == null) throw new NullPointerException("Registry Object not present: " + name); return v; }
    public ResourceLocation getId() { return name; }
    public ResourceKey<T> getKey() { return ResourceKey.m_135785_(ResourceKey.<T>m_135788_(registryName), name); }
    public boolean isPresent() { return lookup() != null; }
    public void ifPresent(Consumer<? super T> consumer) { if (isPresent()) consumer.accept(get()); }
    public T orElse(T other) { return isPresent() ? get() : other; }
    public T orElseThrow() { if (!isPresent()) throw new NoSuchElementException("Registry Object not present: " + name); return get(); }
    public java.util.stream.Stream<T> stream() { return isPresent() ? java.util.stream.Stream.of(get()) : java.util.stream.Stream.empty(); }
    @Override public boolean equals(Object o) { return o instanceof RegistryObject<?> r && r.name.equals(name) && r.registryName.equals(registryName); }
    @Override public int hashCode() { return name.hashCode(); }
    @Override public String toString() { return name.toString(); }
}
