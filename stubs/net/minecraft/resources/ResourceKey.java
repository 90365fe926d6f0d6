// Stand-in for Minecraft's net.minecraft.resources.ResourceKey: only what this mod calls, with plain bodies.
package net.minecraft.resources;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;
    private ResourceKey(ResourceLocation registryName, ResourceLocation location) { this.registryName = registryName; this.location = location; }
    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) { return (ResourceKey<T>) VALUES.computeIfAbsent(registry + "/" + location, k -> new ResourceKey<>(registry, location)); }
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return create(registry.location, location); }
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) { return create(new ResourceLocation("minecraft", "root"), location); }
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return m_135785_(registry, location); }
    public ResourceLocation m_135782_() { return location; }
    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }
    @SuppressWarnings("unchecked")
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
