package thaumcraft.api.research;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;

/**
 * Server-only Forge notification for a completed research scan.
 *
 * <p>The event cannot alter the target or supply a completion result.
 */
public class ScanEvent extends Event {
    /**
     * The event's fields are final and it has no setters, so listeners only observe.
     */
    private final ServerPlayer player;
    private final ScanTarget target;
    private final ScanRules.Result result;

    /**
     * Raised after the scan result is already decided, so listeners cannot change it.
     */
    public ScanEvent(ServerPlayer player, ScanTarget target, ScanRules.Result result) {
        this.player = player;
        this.target = target;
        this.result = result;
    }

    /** @return the player that scanned. */
    public ServerPlayer getPlayer() { return player; }

    /** @return the scanned target. */
    public ScanTarget getTarget() { return target; }

    /** @return the result of the scan. */
    public ScanRules.Result getScanResult() { return result; }
}
