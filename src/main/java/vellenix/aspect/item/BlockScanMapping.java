package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Maps block states to the item identity they scan as. The first rule whose block matches and
 * whose listed properties all equal the state's values wins.
 */
public record BlockScanMapping(List<Rule> rules) {
    /**
     * Either side of a target may be null: blocks without an item have only a legacy key, and
     * modern blocks without a legacy form have only an item.
     */
    public record Target(String modernItem, RecipeAspectData.Key legacyKey) {}

    /**
     * The properties are a subset filter; an empty map matches every state of the block.
     */
    public record Rule(String block, Map<String, String> properties, Target target) {
        /**
         * Callers may pass mutable maps. Map.copyOf also rejects null keys and values.
         */
        public Rule { properties = Map.copyOf(properties); }
        public boolean matches(Map<String, String> state) {
            return properties.entrySet().stream().allMatch(entry -> entry.getValue().equals(state.get(entry.getKey())));
        }
    }

    /**
     * List.copyOf rejects a null rule.
     */
    public BlockScanMapping { rules = List.copyOf(rules); }

    public Optional<Target> resolve(String block, Map<String, String> properties) {
        // Order matters: a later rule for the same state is shadowed by any earlier match.
        for (Rule rule : rules) if (rule.block().equals(block) && rule.matches(properties)) return Optional.of(rule.target());
        return Optional.empty();
    }

    /**
     * Empty property maps and null target fields are left out, and properties are written sorted.
     */
    public static JsonElement encode(List<Rule> rules) {
        JsonObject root = new JsonObject();
        // Must stay 1 to pass decode's format check.
        root.addProperty("format", 1);
        JsonArray entries = new JsonArray();
        for (Rule rule : rules) {
            JsonObject row = new JsonObject();
            row.addProperty("block", rule.block());
            if (!rule.properties().isEmpty()) {
                JsonObject properties = new JsonObject();
                // Sorted so the same rule always encodes to the same text.
                new TreeMap<>(rule.properties()).forEach(properties::addProperty);
                row.add("properties", properties);
            }
            // A target with both sides null is written as a row with only "block" and properties.
            // It decodes back to an empty target, which validation rejects.
            if (rule.target().modernItem() != null) row.addProperty("item", rule.target().modernItem());
            if (rule.target().legacyKey() != null) {
                row.addProperty("legacy_item", rule.target().legacyKey().item());
                row.addProperty("metadata", rule.target().legacyKey().metadata());
            }
            entries.add(row);
        }
        root.add("rules", entries);
        return root;
    }

    public static BlockScanMapping decode(JsonElement json) {
        JsonObject root = json.getAsJsonObject();
        if (LegacyItemMappings.integer(root.get("format")) != 1) throw new IllegalArgumentException("Unsupported block scan format");
        ArrayList<Rule> rules = new ArrayList<>();
        // Scan files list rows under "rules", while block aspect files use "entries".
        for (JsonElement entry : root.getAsJsonArray("rules")) {
            JsonObject row = entry.getAsJsonObject();
            TreeMap<String, String> properties = new TreeMap<>();
            if (row.has("properties"))
                row.getAsJsonObject("properties").entrySet().forEach(value -> properties.put(value.getKey(), LegacyItemMappings.string(value.getValue())));
            // A legacy item needs its metadata; one without the other is malformed.
            RecipeAspectData.Key key = row.has("legacy_item")
                    ? new RecipeAspectData.Key(LegacyItemMappings.string(row.get("legacy_item")), LegacyItemMappings.integer(row.get("metadata"))) : null;
            rules.add(new Rule(LegacyItemMappings.string(row.get("block")), properties,
                    new Target(row.has("item") ? LegacyItemMappings.string(row.get("item")) : null, key)));
        }
        return new BlockScanMapping(rules);
    }
}
