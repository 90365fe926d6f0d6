// Stand-in for Minecraft's net.minecraft.resources.RegistryOps: only what this mod calls, with plain bodies.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

public class RegistryOps<T> implements com.mojang.serialization.DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private RegistryOps(DynamicOps<T> delegate) { this.delegate = delegate; }
    /**
     * The lookup is dropped, so registry references can't resolve, unlike Minecraft's RegistryOps.
     */
    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, net.minecraft.core.HolderLookup.Provider lookup) { return new RegistryOps<>(delegate); }
    public T empty() { return delegate.empty(); }
    public T createNumeric(Number n) { return delegate.createNumeric(n); }
    public T createString(String s) { return delegate.createString(s); }
    public T createList(Stream<T> values) { return delegate.createList(values); }
    public T createMap(Map<T, T> map) { return delegate.createMap(map); }
    public <U> U convertTo(DynamicOps<U> out, T input) { return delegate.convertTo(out, input); }
}
