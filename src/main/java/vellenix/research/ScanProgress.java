/*
 * Tracks one thaumometer scan over world game ticks. begin starts tracking when the target can be
 * tracked. observe must then be called on the same or the next tick, in the same dimension, with
 * an unchanged target continuity that is still trackable, until duration ticks have passed since
 * the start. observe returns COMPLETED once, and any break cancels the scan and returns
 * INTERRUPTED. A non-null initial marks the scan as active.
 */
package vellenix.research;

import java.util.Objects;

/** Tracks a Thaumometer scan until it has lasted the configured number of ticks. */
public class ScanProgress {
    public static final int USE_DURATION = 25;
    public static final int COMPLETE_REMAINING = 5;
    /** Default scan length in ticks. */
    public static final int DURATION = 20;

    private final int duration;
    private ScanTarget.Continuity initial;
    private String dimension;
    private long started;
    private long observed;

    public ScanProgress() {
        this(DURATION);
    }

    public ScanProgress(int duration) {
        if (duration < 1) throw new IllegalArgumentException("Invalid scan duration");
        this.duration = duration;
    }

    public enum State { IDLE, TRACKING, INTERRUPTED, COMPLETED }

    public boolean active() {
        return initial != null;
    }

    public void cancel() {
        initial = null;
    }

    public State begin(
        long worldGameTime, String dimension, ScanTarget target,
        PlayerKnowledge player
    ) {
        // Any earlier scan is cancelled first, so a begin that fails leaves the tracker idle.
        cancel();
        if (target == null || !target.canTrack(
            player, PlayerKnowledge.ScanMode.THAUMOMETER
        )) return State.IDLE;
        this.dimension = Objects.requireNonNull(dimension);
        initial = target.continuity();
        observed = worldGameTime;
        started = worldGameTime;
        return State.TRACKING;
    }

    public State observe(
        long worldGameTime, String dimension, ScanTarget target,
        PlayerKnowledge player
    ) {
        if (!active()) return State.IDLE;
        // A gap of more than one tick, or time going backwards, interrupts the scan. A repeat
        // within the same tick (a difference of 0) is allowed.
        if (worldGameTime < observed || worldGameTime - observed > 1
            || !this.dimension.equals(dimension) || target == null
            || !initial.equals(target.continuity())
            || !target.canTrack(
                player, PlayerKnowledge.ScanMode.THAUMOMETER
            )) {
            cancel();
            return State.INTERRUPTED;
        }
        observed = worldGameTime;
        // For example, with duration 20 and a start at tick 100, tick 119 still returns TRACKING
        // and tick 120 returns COMPLETED.
        if (worldGameTime - started < duration) return State.TRACKING;
        cancel();
        return State.COMPLETED;
    }
}
