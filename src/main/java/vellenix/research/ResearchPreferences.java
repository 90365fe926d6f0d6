/*
 * Holds a player's research-table sort mode, direction and auto-refill setting, packs them into
 * one int and back, and orders the aspects a player knows. ORDER ranks each aspect by its depth in
 * the component tree, which the recursive order method computes and memoizes per tag.
 */
package vellenix.research;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

public record ResearchPreferences(Sort sort, boolean descending, boolean autoRefill) {

    public enum Sort {
        DEFAULT, ORDER, QUANTITY
    }

    public static final ResearchPreferences DEFAULT = new ResearchPreferences(Sort.DEFAULT, false, false);

    // Bits 0-1: sort ordinal, bit 2: descending, bit 3: auto refill.
    public int packed() {
        // Example: ORDER, descending, no refill gives 1 | 4 = 5.
        return this.sort.ordinal() | (this.descending ? 4 : 0) | (this.autoRefill ? 8 : 0);
    }

    public static ResearchPreferences unpack(int packed) {
        // A value of 3 in the low bits is clamped to QUANTITY, so any int unpacks without an index
        // error.
        return new ResearchPreferences(Sort.values()[Math.min(2, packed & 3)], (packed & 4) != 0, (packed & 8) != 0);
    }

    public List<Aspect> sort(PlayerKnowledge knowledge, AspectCatalog aspects) {
        // Shared by every comparison in this call, so each aspect's depth is computed once.
        var order = new HashMap<String, Integer>();
        var comparator = switch (this.sort) {
            case DEFAULT -> Comparator.<Aspect, String>comparing(Aspect::tag);
            case ORDER -> Comparator.<Aspect>comparingInt(aspect -> ResearchPreferences.order(aspect, aspects, order));
            case QUANTITY -> Comparator.<Aspect>comparingInt(aspect -> knowledge.knownAspects().getOrDefault(aspect, 0));
        };
        if (this.descending) comparator = comparator.reversed();
        // The tag tiebreak is added after reversing, so equal keys stay in ascending tag order in
        // both directions.
        return knowledge.knownAspects().keySet().stream().sorted(comparator.thenComparing(Aspect::tag)).toList();
    }

    public static int order(Aspect aspect, AspectCatalog aspects, Map<String, Integer> cache) {
        var cached = cache.get(aspect.tag());
        if (cached != null) return cached;
        // Aspects without components have depth 0; others are one more than their deepest
        // component, e.g. components at depths 0 and 1 give 2.
        var order = aspect.components().isEmpty() ? 0 : 1 + aspect.components().stream()
                .map(aspects::require).mapToInt(parent -> ResearchPreferences.order(parent, aspects, cache)).max().orElse(0);
        cache.put(aspect.tag(), order);
        return order;
    }
}
