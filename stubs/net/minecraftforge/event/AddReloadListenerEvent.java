// Stand-in for Forge's net.minecraftforge.event.AddReloadListenerEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final ReloadableServerResources serverResources;
    private final RegistryAccess registryAccess;
    public AddReloadListenerEvent(ReloadableServerResources serverResources, RegistryAccess registryAccess) { this.serverResources = serverResources; this.registryAccess = registryAccess; }
    /**
     * The listener is stored as given, while Forge wraps each one, so there getListeners returns
     * the wrappers rather than these objects.
     */
    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
    public RegistryAccess getRegistryAccess() { return registryAccess; }
}
