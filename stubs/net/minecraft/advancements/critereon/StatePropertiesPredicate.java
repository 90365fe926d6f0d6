// Stand-in for Minecraft's net.minecraft.advancements.critereon.StatePropertiesPredicate: only what this mod calls, with plain bodies.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.properties.Property;

// The exact values of a state's properties; in a file, an object of property names to values.
public class StatePropertiesPredicate {
    private final Map<String, String> properties;

    StatePropertiesPredicate(Map<String, String> properties) { this.properties = properties; }
    public JsonElement m_67666_() { JsonObject json = new JsonObject(); properties.forEach(json::addProperty); return json; }

    public static class Builder {
        private final Map<String, String> properties = new LinkedHashMap<>();
        public static Builder m_67693_() { return new Builder(); }
        public Builder m_67700_(Property<?> property, String value) { properties.put(property.m_61708_(), value); return this; }
        public Builder m_67694_(Property<Integer> property, int value) { return m_67700_(property, Integer.toString(value)); }
        public Builder m_67703_(Property<Boolean> property, boolean value) { return m_67700_(property, Boolean.toString(value)); }
        public <T extends Comparable<T> & StringRepresentable> Builder m_67697_(Property<T> property, T value) { return m_67700_(property, value.m_7912_()); }
        public StatePropertiesPredicate m_67706_() { return new StatePropertiesPredicate(new LinkedHashMap<>(properties)); }
    }
}
