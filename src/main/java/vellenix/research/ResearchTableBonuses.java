/*
 * Recalculates the research table's environmental bonus tags by drawing from a caller-supplied
 * bounded random in a fixed order. The order is a night perditio draw, up to three altitude aer
 * draws, then a scan of the 17×17×17 block of offsets around the table. In that scan, the first
 * source whose draw succeeds adds its tag and ends the recalculation. Existing tags are always
 * kept.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntUnaryOperator;

/** Environmental bonus rolls for the research table. */
public class ResearchTableBonuses {
    /**
     * A source either has a fixed aspect with a 1-in-chance draw, or adds a random catalog tag
     * with a 1-in-randomAspectChance draw. aspect and chance must both be set or both be unset.
     * NONE draws nothing, and bookshelf gives a 1-in-300 random tag.
     */
    public record Source(
        String aspect,
        int chance,
        int randomAspectChance
    ) {
        public static final Source NONE
            = new Source(null, 0, 0);

        public Source {
            if ((aspect == null) != (chance == 0)
                || chance < 0 || randomAspectChance < 0) {
                throw new IllegalArgumentException(
                    "Invalid environmental source"
                );
            }
        }

        public static Source primal(String aspect, int chance) {
            return new Source(aspect, chance, 0);
        }

        public static Source bookshelf() {
            return new Source(null, 0, 300);
        }

        public static Source brainJar() {
            return new Source(null, 0, 200);
        }
    }

    public interface Environment {
        int tableY();
        int height();
        boolean darkCoveredNight();

        /** Offsets are relative to the table: -8 through +8. */
        Source at(int x, int y, int z);
    }

    private ResearchTableBonuses() {}

    public static int nextCounter(int counter) {
        // Counts 0 through 601 and then wraps: 600 becomes 601, and 601 becomes 0.
        return counter > 600 ? 0 : counter + 1;
    }

    /**
     * Draws in a fixed order and returns as soon as a nearby source
     * has added a bonus.
     */
    public static Set<String> recalculate(
        Set<String> existing,
        Environment environment,
        List<String> aspectTags,
        IntUnaryOperator random
    ) {
        if (aspectTags.isEmpty()) {
            throw new IllegalArgumentException("Empty aspect catalog");
        }
        var result = new LinkedHashSet<>(existing);
        if (environment.darkCoveredNight() && draw(random, 20) == 0) {
            result.add("perditio");
        }

        // Each height fraction the table is above gives one independent 1-in-20 draw. For example,
        // with height 256 and tableY 180, the table is above 128 and 168.96 but not 192, so it
        // gets two draws.
        for (float fraction : new float[] { .5f, .66f, .75f }) {
            if (environment.tableY() > environment.height() * fraction) {
                if (draw(random, 20) == 0) result.add("aer");
            }
        }

        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                // Offsets run in x, z, y order. Positions whose absolute y is not strictly between
                // 0 and height are skipped without querying the environment.
                for (int y = -8; y <= 8; y++) {
                    int absoluteY = environment.tableY() + y;
                    if (absoluteY > 0 && absoluteY < environment.height()) {
                        var source = environment.at(x, y, z);
                        // A fixed aspect that is already present is skipped without a draw, so
                        // draws are spent only on tags that would be new.
                        if (source.aspect() != null
                            && !result.contains(source.aspect())
                            && draw(random, source.chance()) == 0) {
                            result.add(source.aspect());
                            return Collections.unmodifiableSet(result);
                        }
                        if (source.randomAspectChance() > 0
                            && draw(random, source.randomAspectChance()) == 0) {
                            // The random tag may already be in the set, yet it still ends the
                            // scan.
                            result.add(aspectTags.get(
                                draw(random, aspectTags.size())
                            ));
                            return Collections.unmodifiableSet(result);
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }

    private static int draw(IntUnaryOperator random, int bound) {
        int value = random.applyAsInt(bound);
        if (value < 0 || value >= bound) {
            throw new IllegalArgumentException("Invalid bounded random result");
        }
        return value;
    }
}
