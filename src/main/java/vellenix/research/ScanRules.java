/*
 * Applies a scan's outcome to PlayerKnowledge. It rejects repeat scans, and it records a scan that
 * has no aspects. It refuses when any tagged aspect has a component the player does not know,
 * naming that component. Otherwise it grants each tagged amount through grant, which adds the
 * discovery bonus and damps gains at the soft cap. A scan is remembered only on NO_ASPECTS and
 * SUCCESS, so a MISSING_PARENT result can be retried.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Applies the Thaumometer reward arithmetic and duplicate protection. */
public class ScanRules {
    public enum Status { SUCCESS, ALREADY_SCANNED, NO_ASPECTS, MISSING_PARENT }

    public record Reward(
        Aspect aspect,
        int gained,
        short pool,
        boolean discovery
    ) {}

    public record Result(
        Status status,
        Optional<Aspect> missingParent,
        List<Reward> rewards
    ) {
        public Result {
            rewards = List.copyOf(rewards);
        }

        public boolean succeeded() {
            return status == Status.SUCCESS;
        }
    }

    private ScanRules() {}

    public static Result apply(
        PlayerKnowledge player,
        AspectCatalog aspects,
        PlayerKnowledge.ScanKind kind,
        String identity,
        PlayerKnowledge.ScanMode mode,
        AspectAmounts tagged,
        int softCap
    ) {
        if (!player.canScan(kind, identity, mode)) {
            return rejected(Status.ALREADY_SCANNED);
        }
        if (tagged == null || tagged.isEmpty()) {
            player.rememberScan(kind, mode.key(identity));
            return rejected(Status.NO_ASPECTS);
        }

        for (var aspect : tagged.aspects()) {
            for (var parent : aspect.components()) {
                var component = aspects.require(parent);
                if (!player.knows(component)) {
                    return new Result(
                        Status.MISSING_PARENT, Optional.of(component),
                        List.of()
                    );
                }
            }
        }

        // When the mode is ENHANCED and player.scanned reports the identity, base amounts are
        // dropped, so each aspect grants just the enhanced extra point.
        boolean countedAlready = mode == PlayerKnowledge.ScanMode.ENHANCED
            && player.scanned(kind, identity);
        var rewards = new ArrayList<Reward>();
        for (var entry : tagged.view().entrySet()) {
            int amount = countedAlready ? 0 : entry.getValue();
            if (mode == PlayerKnowledge.ScanMode.ENHANCED) {
                // addExact throws on overflow instead of wrapping to a negative amount.
                amount = Math.addExact(amount, 1);
            }
            rewards.add(grant(player, entry.getKey(), amount, softCap));
        }
        player.rememberScan(kind, mode.key(identity));
        return new Result(Status.SUCCESS, Optional.empty(), rewards);
    }

    public static Reward grant(
        PlayerKnowledge player,
        Aspect aspect,
        int requested,
        int softCap
    ) {
        boolean discovery = !player.knows(aspect);
        // An aspect the player does not yet know gains 2 extra points.
        int amount = discovery ? Math.addExact(requested, 2) : requested;
        int reported = discovery ? amount : 0;
        short previous = player.pool(aspect);
        // Damping works like this. With softCap 100 and a previous pool of 110, a request of 9
        // becomes 3. With a previous pool of 125 it becomes 3 and then 1, because 125 reaches
        // softCap * 1.25.
        if (previous >= softCap) amount = (int) Math.sqrt(amount);
        if (amount > 1 && previous >= softCap * 1.25f) amount = 1;
        // reported starts as the undamped discovery amount (0 otherwise). It becomes the damped
        // amount only when changePool returns true.
        if (player.changePool(aspect, (short) amount)) reported = amount;
        if (reported > 0) player.setPool(aspect, player.pool(aspect));
        // The reward's pool is read after the change, so it shows the new total.
        return new Reward(aspect, reported, player.pool(aspect), discovery);
    }

    private static Result rejected(Status status) {
        return new Result(status, Optional.empty(), List.of());
    }
}
