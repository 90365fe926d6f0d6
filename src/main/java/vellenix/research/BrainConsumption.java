/*
 * roll picks either a sticky or a temporary warp gain, and apply adds that gain to the knowledge,
 * then sets the warp counter to the new total.
 */
package vellenix.research;

import net.minecraft.util.RandomSource;

/** Rolls and applies the warp gained from consuming a brain. */
public class BrainConsumption {
    private BrainConsumption() {}
    public record Gain(PlayerKnowledge.WarpKind kind, int amount) {
        /**
         * Only sticky 1, or temporary 1 to 3, passes this check.
         */
        public Gain { if (kind == PlayerKnowledge.WarpKind.STICKY && amount == 1 || kind == PlayerKnowledge.WarpKind.TEMPORARY && amount >= 1 && amount <= 3) { } else throw new IllegalArgumentException("Invalid brain warp gain"); }
    }
    public static Gain roll(RandomSource random) {
        // A first draw below .10 gives sticky 1; otherwise the gain is temporary, with an amount
        // of 1 plus the second draw.
        return random.m_188501_() < .10f ? new Gain(PlayerKnowledge.WarpKind.STICKY, 1) : new Gain(PlayerKnowledge.WarpKind.TEMPORARY, 1 + random.m_188503_(3));
    }
    public static void apply(PlayerKnowledge knowledge, Gain gain) {
        knowledge.changeWarp(gain.kind(), gain.amount());
        knowledge.setWarpCounter(knowledge.totalWarp());
    }
}
