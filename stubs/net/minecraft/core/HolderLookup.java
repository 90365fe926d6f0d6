// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
}
interface Provider {
    <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key);
    default <T> RegistryLookup<T> m_255025_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) { return this.<T>m_254861_(key).orElseThrow(() -> new IllegalStateException("Registry " + key.m_135782_() + " not found")); }
}
}
