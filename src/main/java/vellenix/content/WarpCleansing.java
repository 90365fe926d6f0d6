/*
 * Holds purification formulas: how long a warp ward lasts for a given permanent warp, and what one
 * wash does to a player's warp.
 */
package vellenix.content;

import vellenix.research.PlayerKnowledge;

/** Purification: sticky warp is removed by chance, temporary warp is always cleared. */
public class WarpCleansing {
    private WarpCleansing() { }

    /**
     * Divides 200000 by the floored square root of warp, using at least 1, and caps the result at
     * 32000: warp 100 gives 20000, while any warp below 49 hits the cap.
     */
    public static int wardDuration(int permanentWarp) {
        return Math.min(32000, 200000 / Math.max(1, (int) Math.sqrt(Math.max(0, permanentWarp))));
    }

    /**
     * The chance starts at 0.33 and reaches 0.83 with both bonuses; after any change, the counter
     * is reset to the total warp.
     */
    public static boolean wash(PlayerKnowledge knowledge, boolean ward, boolean pureWater, float roll) {
        float chance = 0.33F + (ward ? 0.25F : 0F) + (pureWater ? 0.25F : 0F);
        boolean removedSticky = roll < chance && knowledge.warp(PlayerKnowledge.WarpKind.STICKY) > 0;
        boolean clearedTemporary = knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY) > 0;
        if (removedSticky) knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, -1);
        if (clearedTemporary) knowledge.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 0);
        if (removedSticky || clearedTemporary) knowledge.setWarpCounter(knowledge.totalWarp());
        return removedSticky;
    }
}
