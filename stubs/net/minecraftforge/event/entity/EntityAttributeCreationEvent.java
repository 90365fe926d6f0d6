// Stand-in for Forge's net.minecraftforge.event.entity.EntityAttributeCreationEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;
    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) { this.map = map; }
    /**
     * Puts the entry with no checks, whereas Forge throws IllegalStateException when the type
     * already has default attributes.
     */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) { this.map.put(entity, map); }
}
