// Stand-in for DataFixerUpper's com.mojang.serialization.Dynamic: only what this mod calls, with plain bodies.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;
    public Dynamic(DynamicOps<T> ops, T value) { this.ops = ops; this.value = value == null ? ops.empty() : value; }
    public Dynamic(DynamicOps<T> ops) { this(ops, ops.empty()); }
    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }
    /**
     * Looks up keys only in JSON objects and CompoundTag values, and a missing key gives an
     * OptionalDynamic holding null rather than the error result DataFixerUpper reports.
     */
    public OptionalDynamic<T> get(String key) { T child = null; if (value instanceof net.minecraft.nbt.CompoundTag c) child = (T) c.m_128423_(key); else if (value instanceof com.google.gson.JsonObject o) child = (T) o.get(key); return new OptionalDynamic<>(ops, child == null ? null : new Dynamic<>(ops, child)); }
    public Dynamic<T> createString(String s) { return new Dynamic<>(ops, ops.createString(s)); }
    @SuppressWarnings("unchecked")
    public Dynamic<T> set(String key, Dynamic<?> value) {
        Object v = value.convert(ops).getValue();
        if (this.value instanceof com.google.gson.JsonObject o) { com.google.gson.JsonObject copy = o.deepCopy(); copy.add(key, (com.google.gson.JsonElement) v); return new Dynamic<>(ops, (T) copy); }
        if (this.value instanceof net.minecraft.nbt.CompoundTag c) { net.minecraft.nbt.CompoundTag copy = c.m_6426_(); copy.m_128365_(key, (net.minecraft.nbt.Tag) v); return new Dynamic<>(ops, (T) copy); }
        return this;
    }
    @SuppressWarnings("unchecked")
    public Dynamic<T> remove(String key) {
        if (value instanceof com.google.gson.JsonObject o) { com.google.gson.JsonObject copy = o.deepCopy(); copy.remove(key); return new Dynamic<>(ops, (T) copy); }
        if (value instanceof net.minecraft.nbt.CompoundTag c) { net.minecraft.nbt.CompoundTag copy = c.m_6426_(); copy.m_128473_(key); return new Dynamic<>(ops, (T) copy); }
        return this;
    }
    public String asString(String def) { if (value instanceof net.minecraft.nbt.StringTag s) return s.m_7916_(); if (value instanceof com.google.gson.JsonPrimitive p && p.isString()) return p.getAsString(); return def; }
    public <U> Dynamic<U> convert(DynamicOps<U> outOps) { return new Dynamic<>(outOps, ops.convertTo(outOps, value)); }
}
