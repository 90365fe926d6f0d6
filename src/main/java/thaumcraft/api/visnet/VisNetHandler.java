/*
 * Static entry point for addons into the vis network: each method forwards directly to VisNetwork.
 * consume and drainVis take this API's Aspect type and unwrap it to the internal aspect before
 * forwarding, so callers never handle the internal type.
 */
package thaumcraft.api.visnet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import vellenix.content.VisNetwork;

import thaumcraft.api.aspects.Aspect;

public class VisNetHandler {
    /**
     * Holds only static methods, so no instances are made.
     */
    private VisNetHandler() {}

    public static void register(VisEndpoint endpoint) { VisNetwork.register(endpoint); }

    public static void unregister(VisEndpoint endpoint) { VisNetwork.unregister(endpoint); }

    public static void refresh(VisEndpoint endpoint) { VisNetwork.refresh(endpoint); }

    public static VisEndpoint parent(VisEndpoint endpoint) { return VisNetwork.parent(endpoint); }

    public static VisEndpoint root(VisEndpoint endpoint) { return VisNetwork.root(endpoint); }

    public static int consume(VisEndpoint endpoint, Aspect aspect, int amount) {
        return VisNetwork.consume(endpoint, aspect.unwrap(), amount);
    }

    public static int drainVis(Level level, BlockPos pos, Aspect aspect, int amount) {
        return VisNetwork.drain(level, pos, aspect.unwrap(), amount);
    }
}
