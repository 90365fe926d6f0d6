// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.f_61112_ = owner; this.values = new LinkedHashMap<>(values); }

    protected abstract S copyWith(Map<Property<?>, Comparable<?>> values);

    public Collection<Property<?>> m_61147_() { return Collections.unmodifiableSet(values.keySet()); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return values.containsKey(property); }
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
        @SuppressWarnings("unchecked") T t = (T) v; return t;
    }
    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
        // Any value is accepted and a fresh state is built on every call; Minecraft rejects values
        // outside the property's allowed set and returns the shared, already-built state.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values); copy.put(property, value); return copyWith(copy);
    }

    @Override public boolean equals(Object o) { return o instanceof StateHolder<?, ?> s && s.f_61112_ == f_61112_ && s.values.equals(values); }
    @Override public int hashCode() { return System.identityHashCode(f_61112_) * 31 + values.hashCode(); }
    @Override public String toString() { return f_61112_ + (values.isEmpty() ? "" : values.toString()); }
}
