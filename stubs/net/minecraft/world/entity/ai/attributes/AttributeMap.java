// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    /**
     * Creates an instance for any attribute, while Minecraft gives null for one the supplier
     * lacks.
     */
    public AttributeInstance m_22146_(Attribute attribute) { return attributes.computeIfAbsent(attribute, a -> { AttributeInstance i = new AttributeInstance(a, x -> {}); i.m_22100_(supplier.m_22245_(a)); return i; }); }
    public boolean m_22171_(Attribute attribute) { return attributes.containsKey(attribute) || supplier.m_22258_(attribute); }
    public double m_22181_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); return i == null ? supplier.m_22245_(attribute) : i.m_22135_(); }
    public double m_22185_(Attribute attribute) { AttributeInstance i = m_22146_(attribute); return i == null ? supplier.m_22245_(attribute) : i.m_22115_(); }
}
