// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final java.util.List<KeyMapping> keys = new java.util.ArrayList<>();
    public RegisterKeyMappingsEvent() {}
    /**
     * Only kept in this private list; Forge adds the mapping to the game's key options.
     */
    public void register(KeyMapping key) { keys.add(key); }
}
