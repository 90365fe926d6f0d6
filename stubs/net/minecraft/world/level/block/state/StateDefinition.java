// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final Map<String, Property<?>> properties;
    private final List<S> states = new ArrayList<>();

    protected StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : combos) for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> c = new LinkedHashMap<>(m); c.put(p, v); next.add(c); }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> m : combos) states.add(factory.apply(owner, m));
    }

    public List<S> m_61056_() { return states; }
    public S m_61090_() { return states.get(0); }
    public Property<?> m_61081_(String name) { return properties.get(name); }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * A repeated property name silently replaces the earlier one here, while Minecraft's
         * builder throws IllegalArgumentException on duplicate names, invalid names and properties
         * with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) { for (Property<?> p : props) properties.put(p.m_61708_(), p); return this; }
        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
