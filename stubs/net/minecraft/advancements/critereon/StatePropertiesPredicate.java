// Stand-in for Minecraft's net.minecraft.advancements.critereon.StatePropertiesPredicate: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.Property;

public class StatePropertiesPredicate {
    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();
        public static Builder m_67693_() { return new Builder(); }
        public Builder m_67700_(Property<?> property, String value) { properties.put(property.m_61708_(), value); return this; }
        public Builder m_67694_(Property<Integer> property, int value) { return m_67700_(property, Integer.toString(value)); }
        public Builder m_67703_(Property<Boolean> property, boolean value) { return m_67700_(property, Boolean.toString(value)); }
        public <T extends Comparable<T> & StringRepresentable> Builder m_67697_(Property<T> property, T value) { return m_67700_(property, value.m_7912_()); }
    }
}
