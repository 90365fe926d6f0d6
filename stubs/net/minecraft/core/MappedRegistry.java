// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }
    /**
     * Registering never fails here; Minecraft's throws once the registry is frozen.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Holder.Reference<T> m_255290_(ResourceKey<T> id, T value) { Holder.Reference<T> ref = byLocation.computeIfAbsent(id.m_135782_(), k -> new Holder.Reference<>(id, null)); ref.m_247654_(value); byValue.put(value, ref); if (!byId.contains(value)) byId.add(value); return ref; }
    public Holder.Reference<T> register(ResourceKey<T> id, T value) { return m_255290_(id, value); }
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    public ResourceLocation m_7981_(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.m_205785_().m_135782_(); }
    public T m_7745_(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r == null || !r.m_203633_() ? null : r.m_203334_(); }
    public T m_6246_(ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }
    public boolean m_7804_(ResourceLocation id) { return byLocation.containsKey(id); }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) { return Optional.ofNullable(byLocation.get(key.m_135782_())); }
    /**
     * Nothing fills tags, so tag lookups are always empty.
     */
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }
    public Stream<Holder.Reference<T>> m_203611_() { return byLocation.values().stream(); }
    public HolderLookup.RegistryLookup<T> m_255303_() { MappedRegistry<T> self = this; return new HolderLookup.RegistryLookup<T>() {
            public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { return self.m_203636_(k); }
        }; }
    public Iterator<T> iterator() { return Collections.unmodifiableList(byId).iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
