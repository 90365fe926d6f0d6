/*
 * Parses namespace:path=multiplier entries into per-dimension multipliers, with 1 for unlisted
 * dimensions. roll turns a rarity and a multiplier into a yes or no.
 */
package vellenix.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class NodeDimensionRules {
    public static final List<String> DEFAULTS = List.of(
            "twilightforest:twilight_forest=2",
            "ad_astra:moon=0",
            "ad_astra:mars=0",
            "ad_astra:venus=0",
            "ad_astra:mercury=0",
            "ad_astra:glacio=0",
            "ad_astra:earth_orbit=0",
            "ad_astra:moon_orbit=0",
            "ad_astra:mars_orbit=0",
            "ad_astra:venus_orbit=0",
            "ad_astra:mercury_orbit=0",
            "ad_astra:glacio_orbit=0"
    );

    private final Map<String, Double> multipliers;

    /**
     * Construction fails on the first entry that does not pass valid. A repeated dimension keeps
     * its last value.
     */
    public NodeDimensionRules(List<? extends String> entries) {
        Map<String, Double> parsed = new LinkedHashMap<>();
        for (String entry : entries) {
            if (!valid(entry)) throw new IllegalArgumentException("Invalid node dimension rule: " + entry);
            int split = entry.lastIndexOf('=');
            parsed.put(entry.substring(0, split).strip(), Double.parseDouble(entry.substring(split + 1).strip()));
        }
        multipliers = Map.copyOf(parsed);
    }

    /**
     * The id is the trimmed text before the last '=' and must contain a colon and parse as a
     * resource location. The number must be finite and at least 0, so '=2', 'moon=1', and values
     * of -1 or NaN are rejected.
     */
    public static boolean valid(Object value) {
        if (!(value instanceof String entry)) return false;
        int split = entry.lastIndexOf('=');
        if (split < 1) return false;
        String id = entry.substring(0, split).strip();
        if (!id.contains(":") || ResourceLocation.m_135820_(id) == null) return false;
        try {
            double n = Double.parseDouble(entry.substring(split + 1).strip());
            return Double.isFinite(n) && n >= 0;
        } catch (NumberFormatException failure) {
            return false;
        }
    }

    public double multiplier(String dimension) {
        return multipliers.getOrDefault(dimension, 1D);
    }

    /**
     * A multiplier of zero or less never passes, and exactly 1 keeps the one-in-rarity integer
     * draw. Otherwise the chance is multiplier divided by rarity, capped at 1. For example, rarity
     * 8 with multiplier 2 gives 0.25.
     */
    public static boolean roll(RandomSource random, int rarity, double multiplier) {
        if (multiplier <= 0) return false;
        if (multiplier == 1D) return random.m_188503_(rarity) == 0;
        return random.m_188500_() < Math.min(1D, multiplier / rarity);
    }
}
