// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

// Plain registry: insertion-ordered name to value map. Every created registry is kept by its name.
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<String, ForgeRegistry<?>> ALL = new LinkedHashMap<>();
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<V, Holder.Reference<V>> holders = new IdentityHashMap<>();
    private final Tags<V> tags = new Tags<>();
    private ResourceLocation defaultKey;

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; this.name = key.m_135782_(); }

    // The registry of the given name, created when first asked for.
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (ForgeRegistry<T>) ALL.computeIfAbsent(key.m_135782_().toString(), k -> new ForgeRegistry<>((ResourceKey<Registry<T>>) key));
    }
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> of(ResourceLocation name) {
        ForgeRegistry<?> r = ALL.get(name.toString());
        return r != null ? (ForgeRegistry<T>) r : of(ResourceKey.<T>m_135788_(name));
    }
    public static synchronized ForgeRegistry<?> get(ResourceLocation name) { return ALL.get(name.toString()); }
    public static synchronized Collection<ForgeRegistry<?>> all() { return new ArrayList<>(ALL.values()); }

    // Makes this a defaulted registry (as Forge's block/item/fluid registries): unknown keys give the default entry once it is registered.
    public ForgeRegistry<V> defaulted(ResourceLocation key) { defaultKey = key; return this; }
    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return name; }
    /**
     * A name without a namespace goes under "minecraft" here, where Forge prefixes the active
     * mod's id.
     */
    @Override public void register(String key, V value) { register(new ResourceLocation(key), value); }
    @Override public synchronized void register(ResourceLocation key, V value) {
        if (value == null) throw new NullPointerException("Can't register null value " + key + " in " + name);
        if (byName.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        byName.put(key, value); byValue.put(value, key); holders.put(value, new Holder.Reference<>(ResourceKey.m_135785_(this.key, key), value));
    }
    // The entry's holder, which knows the entry's tags; a value that is not registered gets a holder of its own, in no tag.
    public synchronized Holder.Reference<V> holder(V value) { Holder.Reference<V> holder = holders.get(value); return holder != null ? holder : new Holder.Reference<>(null, value); }
    // Binds the loaded tags: each tag holds its entries (a tag not loaded holds none) and each entry's holder knows its tags.
    public synchronized void bindTags(Map<TagKey<V>, List<V>> loaded) {
        Map<V, List<TagKey<V>>> byEntry = new IdentityHashMap<>();
        loaded.forEach((tag, values) -> values.forEach(value -> byEntry.computeIfAbsent(value, v -> new ArrayList<>()).add(tag)));
        holders.forEach((value, holder) -> holder.bindTags(byEntry.getOrDefault(value, List.of())));
        for (ITag<V> tag : tags) ((Tag<V>) tag).bind(List.of());
        loaded.forEach((tag, values) -> tags.getTag(tag).bind(values));
    }
    @Override public synchronized boolean containsKey(ResourceLocation key) { return byName.containsKey(key); }
    @Override public synchronized boolean containsValue(V value) { return byValue.containsKey(value); }
    @Override public synchronized boolean isEmpty() { return byName.isEmpty(); }
    @Override public synchronized V getValue(ResourceLocation key) { V v = key == null ? null : byName.get(key); return v == null && defaultKey != null ? byName.get(defaultKey) : v; }
    @Override public synchronized ResourceLocation getKey(V value) { ResourceLocation id = value == null ? null : byValue.get(value); return id == null && defaultKey != null && byName.containsKey(defaultKey) ? defaultKey : id; }
    @Override public synchronized Optional<ResourceKey<V>> getResourceKey(V value) { ResourceLocation id = getKey(value); return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, id)); }
    @Override public synchronized Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(new LinkedHashSet<>(byName.keySet())); }
    @Override public synchronized Collection<V> getValues() { return Collections.unmodifiableList(new ArrayList<>(byName.values())); }
    @Override public synchronized Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        byName.forEach((id, v) -> out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, id), v)));
        return Collections.unmodifiableSet(out);
    }
    @Override public ITagManager<V> tags() { return tags; }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }
    @Override public String toString() { return "Registry[" + name + "]"; }

    // The registry's tags: a tag holds whatever was bound to it, empty otherwise.
    public static final class Tags<V> implements ITagManager<V> {
        private final Map<TagKey<V>, Tag<V>> tags = new HashMap<>();
        @Override public synchronized Tag<V> getTag(TagKey<V> name) { return tags.computeIfAbsent(name, Tag::new); }
        @Override public synchronized Iterator<ITag<V>> iterator() { return new ArrayList<ITag<V>>(tags.values()).iterator(); }
    }
    public static final class Tag<V> implements ITag<V> {
        private final TagKey<V> key;
        private final List<V> values = new ArrayList<>();
        Tag(TagKey<V> key) { this.key = key; }
        public void bind(Collection<V> contents) { values.clear(); values.addAll(contents); }
        @Override public TagKey<V> getKey() { return key; }
        @Override public boolean isEmpty() { return values.isEmpty(); }
        @Override public boolean contains(V value) { return values.contains(value); }
        @Override public Stream<V> stream() { return values.stream(); }
        @Override public Iterator<V> iterator() { return values.iterator(); }
    }
}
