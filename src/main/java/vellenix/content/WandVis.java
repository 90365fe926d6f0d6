/*
 * Keeps per-aspect vis amounts as ints in a wand's tag and computes capacity and cost modifiers.
 * Capacity is the rod value times 100 (150 for a sceptre), and wholeVis scales amounts by 100 to
 * match. With commit off, add and consume only simulate: add reports what would overflow, and
 * consume reports whether a batch is affordable.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;

/** NBT vis bookkeeping for wands. */
public class WandVis {
    private WandVis() {
    }

    /**
     * Rod 25 gives 2500, or 3750 as a sceptre. multiplyExact throws ArithmeticException instead of
     * wrapping on overflow.
     */
    public static int capacity(int rodCapacity, boolean sceptre) {
        if (rodCapacity < 0) throw new IllegalArgumentException("Negative wand capacity");
        return Math.multiplyExact(rodCapacity, sceptre ? 150 : 100);
    }

    /**
     * A null tag and negative stored values both read as 0.
     */
    public static int stored(CompoundTag tag, Aspect aspect) {
        return tag == null ? 0 : Math.max(0, tag.m_128451_(aspect.tag()));
    }

    /** Subtracts the discounts in turn, without clamping the focus discount, and keeps the result at least 0.1. */
    public static float modifier(float cap, float equipmentDiscount, int frugal, boolean hasFocus,
                                 boolean crafting, boolean sceptre) {
        if (!Float.isFinite(cap) || !Float.isFinite(equipmentDiscount) || frugal < 0)
            throw new IllegalArgumentException("Invalid vis discount");
        float modifier = cap - equipmentDiscount;
        // Frugal counts only when a focus is used outside crafting. For example, cap 1.0, discount
        // 0.2, frugal 3 and a sceptre give 1.0 - 0.2 - 0.3 - 0.1 = 0.4, floored at 0.1.
        if (hasFocus && !crafting) modifier -= frugal / 10F;
        if (sceptre) modifier -= 0.1F;
        return Math.max(modifier, 0.1F);
    }

    /** Stores up to the capacity and returns the amount that did not fit, in whole vis when wholeVis is set. */
    public static int add(CompoundTag tag, Aspect aspect, int amount, int capacity,
                          boolean wholeVis, boolean commit) {
        if (amount < 0 || capacity < 0) throw new IllegalArgumentException("Negative vis transfer");
        // Non-primal aspects are ignored and report no excess.
        if (!aspect.isPrimal()) return 0;
        // The sum is computed as a long so the ×100 scaling cannot wrap. For example, 2400 stored
        // plus 3 whole vis gives 2700; with capacity 2500 the excess is 200, returned as 2.
        long total = stored(tag, aspect) + (wholeVis ? (long) amount * 100L : amount);
        long excess = Math.max(0L, total - capacity);
        // Whole-vis excess truncates, so an excess of 150 reports 1.
        int fluidExcess = Math.toIntExact(wholeVis ? excess / 100L : excess);
        if (commit) tag.m_128405_(aspect.tag(), (int) Math.min(total, capacity));
        return fluidExcess;
    }

    /** Computes a batch atomically and deducts it only when enough of every requested primal aspect is stored. */
    public static boolean consume(CompoundTag tag, Map<Aspect, Integer> requested,
                                  ToDoubleFunction<Aspect> modifiers,
                                  boolean wholeVis, boolean commit) {
        // An empty request writes nothing and reports false.
        if (requested.isEmpty()) return false;
        LinkedHashMap<Aspect, Integer> costs = new LinkedHashMap<>();
        // The first pass validates every entry and computes its cost, so any exception is thrown
        // before the tag is touched. For example, 2 whole vis at modifier 0.5 costs 100, with the
        // fraction truncated by the int cast.
        requested.forEach((aspect, amount) -> {
            if (!aspect.isPrimal() || amount < 0) throw new IllegalArgumentException("Invalid wand cost");
            int raw = wholeVis ? Math.multiplyExact(amount, 100) : amount;
            float modifier = (float) modifiers.applyAsDouble(aspect);
            if (!Float.isFinite(modifier) || modifier < 0.1F)
                throw new IllegalArgumentException("Invalid wand modifier");
            float cost = raw * modifier;
            if (!Float.isFinite(cost) || cost >= Integer.MAX_VALUE)
                throw new IllegalArgumentException("Vis cost overflow");
            costs.put(aspect, (int) cost);
        });
        // Every cost is checked before any write, so a shortfall in one aspect leaves all aspects
        // unchanged.
        for (Map.Entry<Aspect, Integer> entry : costs.entrySet()) {
            if (stored(tag, entry.getKey()) < entry.getValue()) return false;
        }
        // Stored amounts are re-read at write time, and each has already been shown to cover its
        // cost.
        if (commit) costs.forEach((aspect, cost) ->
                tag.m_128405_(aspect.tag(), stored(tag, aspect) - cost));
        return true;
    }
}
