// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    public RegisterGuiOverlaysEvent() {}
    /**
     * Empty body, so the overlay is never drawn; Forge adds it below the given one.
     */
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {}
    /**
     * Empty body; Forge adds the overlay above all others.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {}
}
