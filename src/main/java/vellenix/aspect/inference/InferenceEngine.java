package vellenix.aspect.inference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

import vellenix.aspect.recipe.InferenceLimits;

/**
 * Propagates aspect values through string-keyed recipes ("item:...", "fluid:...", "block:...")
 * until nothing changes.
 */
public class InferenceEngine {
    private InferenceEngine() {}

    public record Amount(String key, double count) {}

    /**
     * Each input slot lists its alternatives; any one of them fills the slot.
     */
    public record Recipe(String id, Amount output, List<List<Amount>> inputs) {}

    /**
     * The result holds the seeds unchanged plus every output that all of its recipe slots could be
     * priced for. A slot takes its cheapest known alternative, scaled by its count; the slot sums
     * are multiplied by factor and divided by the output count, on the expanded scale when limits
     * scale and truncated otherwise, as in RecipeAspectEngine. Of several recipes for one output
     * the cheapest result is kept. Stops after passes rounds or once a round changes nothing.
     */
    public static Map<String, Map<String, Integer>> infer(Map<String, Map<String, Integer>> seeds, List<Recipe> recipes,
            int passes, double factor, InferenceLimits limits, UnaryOperator<Map<String, Integer>> normalize) {
        // Seeds are never changed. Entries in known are replaced whole, never edited in place.
        TreeMap<String, Map<String, Integer>> known = new TreeMap<>(seeds);
        for (int pass = 0; pass < passes; pass++) {
            HashMap<String, Map<String, Integer>> found = new HashMap<>();
            for (Recipe recipe : recipes) {
                String output = recipe.output().key();
                // A seeded key keeps its seed value even if some recipe would price it lower.
                if (seeds.containsKey(output)) continue;
                // Entries in known change only after the pass, so every recipe in a pass sees the
                // previous pass's values.
                Map<String, Integer> value = price(recipe, known, factor, limits, normalize);
                if (value == null) continue;
                Map<String, Integer> best = found.get(output);
                // Recipes are compared by total aspect amount. On a tie, the earlier recipe in the
                // list is kept.
                if (best == null || total(value) < total(best)) found.put(output, value);
            }
            boolean changed = false;
            for (Map.Entry<String, Map<String, Integer>> entry : found.entrySet()) {
                Map<String, Integer> previous = known.get(entry.getKey());
                // Only a strictly cheaper value replaces a known one, so values only fall from
                // pass to pass.
                if (previous == null || total(entry.getValue()) < total(previous)) {
                    known.put(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
            // Fewer passes than the recipe depth leaves the deepest outputs unpriced.
            if (!changed) break;
        }
        return known;
    }

    /**
     * Null when a slot has no known alternative or nothing is left after normalizing.
     */
    private static Map<String, Integer> price(Recipe recipe, Map<String, Map<String, Integer>> known, double factor,
            InferenceLimits limits, UnaryOperator<Map<String, Integer>> normalize) {
        TreeMap<String, Double> sum = new TreeMap<>();
        for (List<Amount> slot : recipe.inputs()) {
            Amount cheapest = null;
            double cost = 0;
            for (Amount alternative : slot) {
                Map<String, Integer> value = known.get(alternative.key());
                if (value == null) continue;
                // Example: a plank (total 3) times 1 costs 3 and two sticks (total 2) cost 4, so
                // the plank fills the slot. Ties keep the first alternative.
                double price = total(value) * alternative.count();
                if (cheapest == null || price < cost) {
                    cheapest = alternative;
                    cost = price;
                }
            }
            if (cheapest == null) return null;
            // The slot adds every aspect of the chosen alternative times its count, not just its
            // total.
            double count = cheapest.count();
            known.get(cheapest.key()).forEach((aspect, amount) -> sum.merge(aspect,
                    (limits.scaling() ? limits.expand(amount) : amount) * count, Double::sum));
        }
        // Fluid amounts are counted in buckets, so an output count may lie below 1.
        double divisor = recipe.output().count();
        // The negated comparison also rejects NaN, along with zero and negative counts.
        if (!(divisor > 0)) return null;
        TreeMap<String, Integer> result = new TreeMap<>();
        sum.forEach((aspect, amount) -> {
            // Example without scaling: aer sum 7, factor 0.75, output count 2 gives 2.625, which
            // truncates to 2.
            double share = amount * factor / divisor;
            int value = limits.scaling() ? limits.compress(share) : (int) share;
            // Aspects that round down to 0 are left out.
            if (value > 0) result.put(aspect, value);
        });
        if (result.isEmpty()) return null;
        Map<String, Integer> normalized = normalize.apply(result);
        // normalize may remove everything, and the output then counts as unpriced.
        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * Summed as a long so that large totals cannot overflow an int.
     */
    private static long total(Map<String, Integer> values) {
        long total = 0;
        for (int amount : values.values()) total += amount;
        return total;
    }
}
