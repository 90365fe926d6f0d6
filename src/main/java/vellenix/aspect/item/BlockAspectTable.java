/*
 * Builds an immutable rule list from parsed block aspect files and answers lookups by block id and
 * state properties. The constructor checks each file's format and amounts, drops entries through a
 * block-existence predicate and converts aspect tags through the catalog; resolve then scans all
 * rules in file and entry order and merges every match into a new bag.
 */
package vellenix.aspect.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/**
 * Explicit block aspects from block_aspects files:
 * {"format":1,"entries":[{"block":id,"properties"?:{name:value},"aspects":{tag:amount}}]}.
 * Every matching rule counts, merged as in the non-additive ItemAspectResolver.
 */
public class BlockAspectTable {
    /**
     * The properties are a subset filter, as in BlockScanMapping.Rule.
     */
    public record Rule(String block, Map<String, String> properties, AspectAmounts aspects) {
        /**
         * A property the state lacks reads as null and never equals the rule's value, so a rule
         * {facing=north} matches {facing=north, lit=true} but not {lit=true}.
         */
        public boolean matches(Map<String, String> state) {
            return properties.entrySet().stream().allMatch(entry -> entry.getValue().equals(state.get(entry.getKey())));
        }
    }

    private final List<Rule> rules;

    public BlockAspectTable(Collection<JsonElement> files, AspectCatalog catalog) {
        // Accepts every block id, so no entry is dropped for its block.
        this(files, catalog, id -> true);
    }

    /**
     * Entries for blocks that do not exist are dropped, and so are aspects the catalog does not
     * know, which may leave an entry with no aspects.
     */
    public BlockAspectTable(Collection<JsonElement> files, AspectCatalog catalog, Predicate<String> blockExists) {
        ArrayList<Rule> result = new ArrayList<>();
        for (JsonElement file : files) {
            JsonObject root = file.getAsJsonObject();
            // One file with a format other than 1 throws and aborts the whole table, not just that
            // file.
            if (LegacyItemMappings.integer(root.get("format")) != 1) throw new IllegalArgumentException("Unsupported block aspect format");
            for (JsonElement entry : root.getAsJsonArray("entries")) {
                JsonObject row = entry.getAsJsonObject();
                String block = LegacyItemMappings.string(row.get("block"));
                // Checked before the properties and aspects are read, so a skipped entry's amounts
                // are never checked.
                if (!blockExists.test(block)) continue;
                TreeMap<String, String> properties = new TreeMap<>();
                if (row.has("properties"))
                    row.getAsJsonObject("properties").entrySet().forEach(value -> properties.put(value.getKey(), LegacyItemMappings.string(value.getValue())));
                AspectAmounts aspects = new AspectAmounts();
                for (Map.Entry<String, JsonElement> value : row.getAsJsonObject("aspects").entrySet()) {
                    int amount = LegacyItemMappings.integer(value.getValue());
                    // The 0 to 10,000 range is checked before the catalog lookup, so an
                    // out-of-range amount on an unknown aspect still fails the whole table.
                    if (amount < 0 || amount > 10_000) throw new IllegalArgumentException("Invalid block aspect amount");
                    catalog.find(value.getKey()).ifPresent(aspect -> aspects.add(aspect, amount));
                }
                result.add(new Rule(block, Map.copyOf(properties), aspects));
            }
        }
        rules = List.copyOf(result);
    }

    public List<Rule> rules() {
        return rules;
    }

    /**
     * Returns a fresh bag, so callers may change it.
     */
    public Optional<AspectAmounts> resolve(String block, Map<String, String> properties) {
        // Stays null until a rule matches, so no match gives an empty Optional while a matching
        // rule with no aspects gives a present, empty bag.
        AspectAmounts result = null;
        for (Rule rule : rules) {
            if (!rule.block().equals(block) || !rule.matches(properties)) continue;
            if (result == null) result = new AspectAmounts();
            result.merge(rule.aspects());
        }
        return Optional.ofNullable(result);
    }
}
