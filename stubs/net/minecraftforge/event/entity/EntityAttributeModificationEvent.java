// Stand-in for Forge's net.minecraftforge.event.entity.EntityAttributeModificationEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

// Records the attributes added per entity type (a null value means the attribute's default).
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final List<EntityType<? extends LivingEntity>> entityTypes;
    private final Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> added = new LinkedHashMap<>();
    public EntityAttributeModificationEvent(List<EntityType<? extends LivingEntity>> entityTypes) { this.entityTypes = Collections.unmodifiableList(entityTypes); }
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) { added.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, value); }
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) { added.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, null); }
    /**
     * Looks only at attributes added through this event, while Forge also counts the attributes
     * the type already has by default.
     */
    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) { Map<Attribute, Double> m = added.get(entityType); return m != null && m.containsKey(attribute); }
    public List<EntityType<? extends LivingEntity>> getTypes() { return entityTypes; }
    public Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> getAdded() { return added; }
}
