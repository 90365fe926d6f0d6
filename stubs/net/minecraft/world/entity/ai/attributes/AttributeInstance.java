// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) { this.attribute = attribute; this.onDirty = onDirty; this.baseValue = attribute.m_22082_(); }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { this.baseValue = value; onDirty.accept(this); }
    public Set<AttributeModifier> m_22116_(AttributeModifier.Operation operation) { return modifiers.values().stream().filter(m -> m.m_22217_() == operation).collect(Collectors.toSet()); }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    /**
     * Replaces a modifier with the same id in this stub, while Minecraft throws when that id is
     * already applied.
     */
    public void m_22118_(AttributeModifier modifier) { modifiers.put(modifier.m_22209_(), modifier); onDirty.accept(this); }
    /**
     * Permanent modifiers are not kept apart from transient ones in this stub, while Minecraft
     * stores them separately for saving.
     */
    public void m_22125_(AttributeModifier modifier) { m_22118_(modifier); }
    public void m_22130_(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }
    public void m_22120_(UUID id) { modifiers.remove(id); onDirty.accept(this); }
    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0D + m.m_22218_();
        return attribute.m_6740_(value);
    }
    public void setBaseValue(double value) { m_22100_(value); }
    public double getValue() { return m_22135_(); }
}
