// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
<E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);
default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key)); }
default <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key) { return this.<T>m_6632_(key).map(Registry::m_255303_); }
interface Frozen extends RegistryAccess {}
}
