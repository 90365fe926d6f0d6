// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent {
    public SpawnPlacementRegisterEvent() {}
    /**
     * The body is empty, so registrations are dropped, whereas Forge records them and merges
     * predicates by Operation once the event is done.
     */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {}
    public enum Operation { OR, AND, REPLACE }
}
