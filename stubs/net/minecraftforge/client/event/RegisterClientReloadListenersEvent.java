// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientReloadListenersEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final java.util.List<PreparableReloadListener> listeners = new java.util.ArrayList<>();
    public RegisterClientReloadListenersEvent() {}
    /**
     * Listeners only gather in this list, while Forge adds each one to the client resource
     * manager.
     */
    public void registerReloadListener(PreparableReloadListener reloadListener) { listeners.add(reloadListener); }
    public java.util.List<PreparableReloadListener> getListeners() { return listeners; }
}
