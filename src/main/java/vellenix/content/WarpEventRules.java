/*
 * Decides whether a warp event fires and which one, taking the dice as a parameter so that callers
 * supply the random source. roll reads the player's warp, lowers the warp counter when an event
 * fires, and maps the final draw through event to an Event.
 */
package vellenix.content;

import java.util.function.IntUnaryOperator;

import vellenix.research.PlayerKnowledge;

/** Warp event roll, counter reduction and event selection table. */
public class WarpEventRules {
    public enum Event { NONE, INSIGHT, PARANOIA, EXHAUSTION, THAUMARHIA, HUNGER, WHISPERS, MIST, BLURRED, SUN, FATIGUE, INFECTIOUS, NIGHT_VISION, GAZE, SPIDERS, DREAD, MANY_GUARDIANS, BLINDNESS, RELIEF, LONG_HUNGER, GREAT_INSIGHT, REAL_SPIDERS, MOST_GUARDIANS }
    /**
     * lastingWarp is permanent plus sticky warp, and it is returned even when nothing fires.
     */
    public record Roll(boolean triggered, int strength, int lastingWarp, Event event) { }
    private WarpEventRules() { }

    public static Roll roll(PlayerKnowledge knowledge, int equippedWarp, boolean protectedByMask, IntUnaryOperator dice) {
        // The sum is taken as a long and clamped, so large warp totals cannot wrap to a negative
        // value.
        int lasting = (int) Math.min(Integer.MAX_VALUE, (long) knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT) + knowledge.warp(PlayerKnowledge.WarpKind.STICKY));
        int roll = dice.applyAsInt(100);
        int counter = knowledge.warpCounter();
        long current = (long) knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT) + knowledge.warp(PlayerKnowledge.WarpKind.STICKY) + knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY) + equippedWarp;
        // An event fires only when the roll is at most the square root of the counter: a counter
        // of 100 allows rolls up to 10.
        if (counter <= 0 || current <= 0 || roll > Math.sqrt(counter)) return new Roll(false, 0, lasting, Event.NONE);
        // Example: current warp 30 and counter 100 give (60 + 100) / 3 = 53; the result is capped
        // at 100.
        int strength = (int) Math.min(100L, (current * 2L + counter) / 3L);
        // A counter of 100 loses 20, leaving 80; small counters lose 5 instead, so a counter of 3
        // becomes -2.
        knowledge.setWarpCounter((int) (counter - Math.max(5, 2 * Math.sqrt(counter))));
        int draw = strength > 0 ? dice.applyAsInt(strength) : 0;
        // The mask subtracts at least 2 from the draw, which can push it to zero or below and so
        // give NONE.
        if (protectedByMask) draw -= 2 + dice.applyAsInt(4);
        return new Roll(true, strength, lasting, event(draw));
    }

    /**
     * Draws map to events in bands of four. Values 73 to 75 and 77 to 80 give LONG_HUNGER, only
     * exactly 76 gives RELIEF, and anything above 92 gives MOST_GUARDIANS.
     */
    public static Event event(int drawn) {
        if (drawn <= 0) return Event.NONE;
        if (drawn <= 4) return Event.INSIGHT;
        if (drawn <= 8) return Event.NONE;
        if (drawn <= 12) return Event.PARANOIA;
        if (drawn <= 16) return Event.EXHAUSTION;
        if (drawn <= 20) return Event.THAUMARHIA;
        if (drawn <= 24) return Event.HUNGER;
        if (drawn <= 28) return Event.WHISPERS;
        if (drawn <= 32) return Event.MIST;
        if (drawn <= 36) return Event.BLURRED;
        if (drawn <= 40) return Event.SUN;
        if (drawn <= 44) return Event.FATIGUE;
        if (drawn <= 48) return Event.INFECTIOUS;
        if (drawn <= 52) return Event.NIGHT_VISION;
        if (drawn <= 56) return Event.GAZE;
        if (drawn <= 60) return Event.SPIDERS;
        if (drawn <= 64) return Event.DREAD;
        if (drawn <= 68) return Event.MANY_GUARDIANS;
        if (drawn <= 72) return Event.BLINDNESS;
        if (drawn == 76) return Event.RELIEF;
        if (drawn <= 80) return Event.LONG_HUNGER;
        if (drawn <= 84) return Event.GREAT_INSIGHT;
        if (drawn <= 88) return Event.NONE;
        if (drawn <= 92) return Event.REAL_SPIDERS;
        return Event.MOST_GUARDIANS;
    }
}
