package thaumcraft.api.resources;

import java.util.Map;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge extension point for external-resource preparation.
 */
public class PrepareExternalResourcesEvent extends Event {
    /**
     * Owner and map are passed in by the caller and stored as given.
     */
    private final String owner;
    private final Map<String, byte[]> resources;

    public PrepareExternalResourcesEvent(String owner, Map<String, byte[]> resources) {
        this.owner = owner;
        // Stored by reference, so handlers change the caller's map directly.
        this.resources = resources;
    }

    /** Identifier of the resources' owner. */
    public String owner() { return owner; }

    /** The resources being prepared, keyed by path. */
    public Map<String, byte[]> resources() { return resources; }
}
