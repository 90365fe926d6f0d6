// Stand-in for DataFixerUpper's com.mojang.serialization.OptionalDynamic: only what this mod calls, with plain bodies.
package com.mojang.serialization;

public class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final Dynamic<T> delegate;
    public OptionalDynamic(DynamicOps<T> ops, Dynamic<T> delegate) { this.ops = ops; this.delegate = delegate; }
    public java.util.Optional<Dynamic<T>> result() { return java.util.Optional.ofNullable(delegate); }
    public String asString(String def) { return delegate == null ? def : delegate.asString(def); }
    public OptionalDynamic<T> get(String key) { return delegate == null ? this : delegate.get(key); }
}
