// Stand-in for Forge's net.minecraftforge.registries.IdMappingEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class IdMappingEvent extends Event {
    /**
     * Carries no remapping data; Forge's event carries the id remaps.
     */
    public IdMappingEvent() {}
}
