/*
 * Works out a mana pod's next growth stage and aspect, and how many items a harvest yields. Growth
 * steps age upward, capped at 7. At stage 3 the aspect is chosen at random from the pod's own
 * aspect, its neighbours' aspects and their pairwise combinations. When no aspect results, a
 * random fallback is used. The random source is an IntUnaryOperator given a bound n and expected
 * to return an index from 0 up to n minus 1.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

public class ManaPodGrowth {
    private ManaPodGrowth() {}

    public record Result(int age, Aspect aspect) {}

    public static Result advance(int age, Aspect current, List<Aspect> neighbours, AspectCatalog catalog, IntUnaryOperator random) {
        if (age < 0 || age > 7) throw new IllegalArgumentException("Invalid mana pod age " + age);
        // Age 7 stays 7, so a mature pod keeps its stage and its aspect goes through the fallback
        // check below.
        int next = Math.min(7, age + 1);
        // Stages 1 and 2 return before the fallback, so the aspect passes through unchanged and
        // may still be null.
        if (next <= 2) return new Result(next, current);
        if (next == 3) {
            var combined = new AspectAmounts();
            if (current != null) combined.add(current, 1);
            for (var neighbour : neighbours) if (neighbour != null) combined.add(neighbour, 1);
            // Pairs are ordered, so both (A, B) and (B, A) are tried. For example, own aspect A
            // and neighbour B give A, the combinations found for (A, B), B, and those found for
            // (B, A).
            if (combined.size() > 1) {
                // Each aspect counts once, each possible combination twice
                var candidates = new ArrayList<Aspect>();
                for (var first : combined.aspects()) {
                    candidates.add(first);
                    for (var second : combined.aspects()) if (!first.equals(second)) {
                        catalog.combine(first, second).ifPresent(result -> {
                            candidates.add(result);
                            candidates.add(result);
                        });
                    }
                }
                current = candidates.get(random.applyAsInt(candidates.size()));
            }
            // Reached with at most one distinct aspect. A null own aspect then takes the single
            // neighbour aspect, the first entry by amount.
            if (current == null && !combined.isEmpty()) current = combined.byAmount().get(0);
        }
        // With no aspect from any source, there is a 1 in 8 chance of "herba"; otherwise a primal
        // is picked uniformly.
        if (current == null) {
            current = random.applyAsInt(8) == 0 ? catalog.require("herba")
                    : catalog.primals().get(random.applyAsInt(catalog.primals().size()));
        }
        return new Result(next, current);
    }

    /**
     * Ages 0 and 1 yield nothing, and ages 2 to 6 yield one. Age 7 yields two when roll is above
     * 0.33 and one otherwise.
     */
    public static int harvestCount(int age, float roll) {
        if (age < 2) return 0;
        return age == 7 && roll > 0.33f ? 2 : 1;
    }
}
