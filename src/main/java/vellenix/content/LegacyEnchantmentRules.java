/*
 * Stateless numeric rules: enchantment level and cost tables for two kinds, a forward acceleration
 * bonus and a repair cost scaled from primal amounts.
 */
package vellenix.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LegacyEnchantmentRules {
    public enum Kind {
        HASTE(3, 3, 15, 9),
        REPAIR(2, 2, 20, 10);

        private final int levels;
        private final int weight;
        private final int minimum;
        private final int step;

        Kind(int levels, int weight, int minimum, int step) {
            this.levels = levels;
            this.weight = weight;
            this.minimum = minimum;
            this.step = step;
        }

        public int maxLevel() {
            return levels;
        }

        public int weight() {
            return weight;
        }

        /**
         * Linear in level: HASTE level 2 costs at least 15 + 9 = 24. The maximum ignores the kind,
         * so level 3 gives 81.
         */
        public int minCost(int level) {
            return minimum + (level - 1) * step;
        }

        public int maxCost(int level) {
            return 51 + level * 10;
        }
    }

    private LegacyEnchantmentRules() {
    }

    public static float hasteAcceleration(int level, boolean forward, boolean flying, boolean airborne, boolean water) {
        if (level <= 0 || !forward || flying) {
            return 0;
        }
        // Each condition halves the bonus: level 3 while airborne and in water gives 0.045 / 4 =
        // 0.01125.
        float bonus = level * 0.015f;
        if (airborne) {
            bonus /= 2.0f;
        }
        if (water) {
            bonus /= 2.0f;
        }
        return bonus;
    }

    public static Map<String, Integer> repairCost(Map<String, Integer> primals, int enchantmentLevel) {
        if (enchantmentLevel <= 0) {
            return Map.of();
        }
        // The level is capped at 2, and the square root is truncated before multiplying: amount 5
        // gives 3 × 2 = 6 and amount 8 gives 4 × 2 = 8. Entries keep the input map's iteration
        // order.
        int level = Math.min(2, enchantmentLevel);
        LinkedHashMap<String, Integer> costs = new LinkedHashMap<>();
        primals.forEach((aspect, amount) -> costs.put(aspect, (int) Math.sqrt(amount * 2) * level));
        return Collections.unmodifiableMap(costs);
    }
}
