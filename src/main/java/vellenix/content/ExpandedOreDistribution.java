/*
 * Spreads expanded ore placement over columns, each with a height band weighted by its clipped
 * span against the span of the original generation. The constructor builds a table of cumulative
 * weights and derives the expected number of placement attempts from the average weight. attempts
 * turns a uniform roll into a whole count by probabilistic rounding, and column maps a second roll
 * to a column in proportion to its weight through a binary search.
 */
package vellenix.content;

/** Per-column rounding and band selection for expanded legacy ore placement. */
public class ExpandedOreDistribution {
    /**
     * Weight is the clipped span over the original span, so 20 heights out of 51 weighs about
     * 0.39; an inverted band has span 0 and therefore weight 0.
     */
    public record Band(int minimum, int maximumExclusive, int originalSpan) {
        public Band {
            if (originalSpan <= 0) throw new IllegalArgumentException("Original span must be positive");
        }
        public int span() { return Math.max(0, maximumExclusive - minimum); }
        public double weight() { return (double) span() / originalSpan; }
    }

    private final Band[] columns;
    private final double[] cumulative;
    private final double total;
    private final double expectedAttempts;

    public ExpandedOreDistribution(Band[] columns, int originalAttempts) { this(columns, originalAttempts, 1D); }
    public ExpandedOreDistribution(Band[] columns, int originalAttempts, double densityMultiplier) {
        if (columns.length == 0 || originalAttempts < 0) throw new IllegalArgumentException("Invalid generation columns");
        if (!Double.isFinite(densityMultiplier) || densityMultiplier < 0) throw new IllegalArgumentException("Invalid ore density multiplier");
        this.columns = columns.clone();
        cumulative = new double[columns.length];
        double sum = 0;
        // cumulative[i] holds the sum of weights 0 through i, so the table never decreases.
        for (int i = 0; i < columns.length; i++) cumulative[i] = sum += columns[i].weight();
        total = sum;
        // Scales the original attempts by the average column weight, so full-height columns keep the original count.
        expectedAttempts = originalAttempts * total / columns.length * densityMultiplier;
    }

    /**
     * Cinnabar is capped below 51 and always measured against a span of 51.
     */
    public static Band cinnabar(int minimum, int maximum) { return new Band(minimum, Math.min(maximum, 51), 51); }
    public static Band amber(int minimum, int maximum, int surface) {
        // Amber covers the 49 heights from surface - 48 through surface, clipped to the given
        // range.
        return new Band(Math.max(minimum, surface - 48), Math.min(maximum, surface + 1), 49);
    }
    public static Band infused(int minimum, int maximum, int surface) {
        // Infused bands reach up to surface - 5 but never below 5, and that same value is used as
        // the original span.
        int span = Math.max(5, surface - 5);
        return new Band(minimum, Math.min(maximum, span), span);
    }

    public Band band(int column) { return columns[column]; }
    public double expectedAttempts() { return expectedAttempts; }
    public int attempts(double roundRoll) {
        int whole = (int) Math.floor(expectedAttempts);
        // With expectedAttempts 2.3, a roll below 0.3 gives 3 and any other roll gives 2, so over
        // uniform rolls in [0, 1) the average is 2.3.
        return whole + (roundRoll < expectedAttempts - whole ? 1 : 0);
    }

    public int column(double roll) {
        // A total of zero means every band is empty, so no column can be chosen.
        if (total <= 0) throw new IllegalStateException("No eligible ore height");
        double target = roll * total;
        // The search finds the first index whose cumulative weight exceeds roll * total: weights
        // 1, 0, 2 give 1, 1, 3, and roll 0.5 targets 1.5 and lands on index 2, so zero-weight
        // columns are never picked for rolls in [0, 1).
        int low = 0, high = cumulative.length - 1;
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (cumulative[middle] <= target) low = middle + 1;
            else high = middle;
        }
        return low;
    }
}
