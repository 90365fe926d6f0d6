/*
 * Computes and applies the difference between the bundled resource text and the effective text, so
 * that only changed inputs need to be sent. Generated keys (runtime crafting and the three
 * advanced_inference files) are excluded in both directions. An empty string in a delta marks a
 * bundled resource that was removed.
 */
package vellenix.aspect.sync;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class AspectInputDelta {
    /**
     * A reserved delta key that is not a resource path; apply skips it and
     * AspectDataTransfer.decode does not validate it.
     */
    public static final String SETTINGS = "inference_settings";

    public static boolean generated(String key) {
        return key.equals("crafting_aspect_inputs/thaumcraft:runtime") || Set.of(
                "item_aspects/thaumcraft:advanced_inference",
                "block_aspects/thaumcraft:advanced_inference",
                "entity_aspects/thaumcraft:advanced_inference"
        ).contains(key);
    }

    /**
     * For example, bundled {a:x, b:y} and effective {a:z, c:w} give {a:z, b:"", c:w}.
     */
    public static Map<String, String> between(Map<String, String> bundled, Map<String, String> effective) {
        var result = new TreeMap<String, String>();
        effective.forEach((key, value) -> {
            if (!generated(key) && !Objects.equals(value, bundled.get(key))) {
                result.put(key, value);
            }
        });
        bundled.keySet().forEach(key -> {
            if (!generated(key) && !effective.containsKey(key)) result.put(key, "");
        });
        return result;
    }

    public static Map<String, String> apply(Map<String, String> bundled, Map<String, String> delta) {
        var result = new TreeMap<String, String>(bundled);
        // Generated entries are removed from the bundled base before the delta is applied, so the
        // result never carries them.
        result.keySet().removeIf(AspectInputDelta::generated);
        delta.forEach((key, value) -> {
            if (key.equals(SETTINGS)) return;
            AspectDataSet.validateKey(key);
            if (generated(key)) throw new IllegalArgumentException("Generated aspect data cannot be synchronized");
            if (value.isEmpty()) result.remove(key);
            else result.put(key, value);
        });
        // Building a data set validates every key and returns the text in compact form.
        return new AspectDataSet(result).files();
    }

    private AspectInputDelta() {}
}
