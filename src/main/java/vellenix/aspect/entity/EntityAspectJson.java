/*
 * Converts entity aspect rules to and from the entity_aspects JSON layout. encode writes one row
 * per rule and leaves out the variant when it is ANY, the qualifier when it is empty and the golem
 * material when it is null. decode reads those absent fields back as ANY, an empty string and
 * null. The two package-level quantities helpers handle the aspect arrays, and the array reader
 * also serves the contribution files.
 */
package vellenix.aspect.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vellenix.aspect.item.LegacyItemMappings;

/**
 * Codec for entity_aspects files:
 * {"format":1,"entries":[{"entity","legacy_name","variant"?,"qualifier"?,"golem_material"?,"aspects":[{"aspect","amount"}]}]}.
 */
public class EntityAspectJson {
    private EntityAspectJson() {}

    public static JsonObject encode(List<EntityAspectRule> rules) {
        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        JsonArray entries = new JsonArray();
        for (EntityAspectRule rule : rules) {
            JsonObject row = new JsonObject();
            row.addProperty("entity", rule.entity());
            row.addProperty("legacy_name", rule.legacyName());
            // The variant is written as its lowercased enum name, so PECH_MAGE becomes
            // "pech_mage"; decode uppercases it again before valueOf.
            if (rule.variant() != EntityAspectRule.Variant.ANY) row.addProperty("variant", rule.variant().name().toLowerCase(Locale.ROOT));
            if (!rule.qualifier().isEmpty()) row.addProperty("qualifier", rule.qualifier());
            if (rule.golemMaterial() != null) row.addProperty("golem_material", rule.golemMaterial());
            // aspects is written even when the list is empty, because decode reads it with no has
            // check and requires the array.
            row.add("aspects", quantities(rule.aspects()));
            entries.add(row);
        }
        root.add("entries", entries);
        return root;
    }

    /**
     * The returned list cannot be changed. An unknown variant name fails the whole file.
     */
    public static List<EntityAspectRule> decode(JsonElement json) {
        JsonObject root = json.getAsJsonObject();
        // A format other than 1 fails the whole file before any row is read.
        if (LegacyItemMappings.integer(root.get("format")) != 1) throw new IllegalArgumentException("Unsupported entity aspect format");
        ArrayList<EntityAspectRule> result = new ArrayList<>();
        for (JsonElement entry : root.getAsJsonArray("entries")) {
            JsonObject row = entry.getAsJsonObject();
            // Each rule is validated by its constructor, so one bad row throws and no rule from
            // the file is returned.
            result.add(new EntityAspectRule(LegacyItemMappings.string(row.get("entity")), LegacyItemMappings.string(row.get("legacy_name")),
                    row.has("variant") ? EntityAspectRule.Variant.valueOf(LegacyItemMappings.string(row.get("variant")).toUpperCase(Locale.ROOT))
                            : EntityAspectRule.Variant.ANY,
                    row.has("qualifier") ? LegacyItemMappings.string(row.get("qualifier")) : "",
                    quantities(row.getAsJsonArray("aspects")),
                    row.has("golem_material") ? LegacyItemMappings.string(row.get("golem_material")) : null));
        }
        return List.copyOf(result);
    }

    /**
     * Used by encode; the array keeps the order of the list.
     */
    static JsonArray quantities(List<EntityAspectRule.Quantity> quantities) {
        JsonArray result = new JsonArray();
        for (EntityAspectRule.Quantity quantity : quantities) {
            JsonObject value = new JsonObject();
            value.addProperty("aspect", quantity.aspect());
            value.addProperty("amount", quantity.amount());
            result.add(value);
        }
        return result;
    }

    /**
     * Reads the aspects arrays of both entity_aspects and contribution rows. Each element must be
     * an object, and each Quantity checks its name pattern and its 0 to 10000 range as it is
     * built.
     */
    static List<EntityAspectRule.Quantity> quantities(JsonArray values) {
        ArrayList<EntityAspectRule.Quantity> result = new ArrayList<>();
        for (JsonElement value : values) {
            JsonObject quantity = value.getAsJsonObject();
            result.add(new EntityAspectRule.Quantity(LegacyItemMappings.string(quantity.get("aspect")), LegacyItemMappings.integer(quantity.get("amount"))));
        }
        return result;
    }
}
