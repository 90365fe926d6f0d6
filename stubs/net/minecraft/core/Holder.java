// Stand-in for Minecraft's net.minecraft.core.Holder: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> extends java.util.function.Supplier<T> {
T m_203334_();
default T value() { return m_203334_(); }
default T get() { return m_203334_(); }
Optional<ResourceKey<T>> m_203543_();
default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k.equals(key)).orElse(false); }
default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
default boolean m_203656_(TagKey<T> tag) { return m_203616_().anyMatch(tag::equals); }
default Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
default boolean m_203633_() { return true; }
class Reference<T> implements Holder<T> {
    private final ResourceKey<T> key;
    private T value;
    private java.util.Set<TagKey<T>> tags = java.util.Set.of();
    public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
    public Stream<TagKey<T>> m_203616_() { return tags.stream(); }
    public void bindTags(java.util.Collection<TagKey<T>> tags) { this.tags = java.util.Set.copyOf(tags); }
    public ResourceKey<T> m_205785_() { return key; }
    public ResourceKey<T> key() { return key; }
    public T m_203334_() { if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'"); return value; }
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    public void m_247654_(T value) { this.value = value; }
    public boolean m_203633_() { return value != null; }
    @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
}
}
