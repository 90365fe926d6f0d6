// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    public AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    /**
     * Falls back to the attribute's default, while Minecraft's supplier throws for a missing
     * attribute.
     */
    public double m_22245_(Attribute attribute) { return values.getOrDefault(attribute, attribute.m_22082_()); }
    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }

    public static class Builder {
        private final Map<Attribute, Double> values = new HashMap<>();
        public Builder m_22266_(Attribute attribute) { values.put(attribute, attribute.m_22082_()); return this; }
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public Builder add(Attribute attribute, double value) { return m_22268_(attribute, value); }
        public Builder add(Attribute attribute) { return m_22266_(attribute); }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new HashMap<>(values)); }
    }
}
