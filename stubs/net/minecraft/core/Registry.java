// Stand-in for Minecraft's net.minecraft.core.Registry: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
ResourceKey<? extends Registry<T>> m_123023_();
ResourceLocation m_7981_(T value);
T m_7745_(ResourceLocation id);
T m_6246_(ResourceKey<T> key);
boolean m_7804_(ResourceLocation id);
Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
Stream<Holder.Reference<T>> m_203611_();
HolderLookup.RegistryLookup<T> m_255303_();
default T m_123013_(ResourceKey<T> key) { T t = m_6246_(key); if (t == null) throw new IllegalStateException("Missing key in " + m_123023_() + ": " + key); return t; }
default Holder.Reference<T> m_246971_(ResourceKey<T> key) { return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key)); }
}
