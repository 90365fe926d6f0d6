package vellenix.aspect.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Codec for entity_aspects files:
 * {"format":1,"entries":[{"entity","legacy_name","variant"?,"qualifier"?,"golem_material"?,"aspects":[{"aspect","amount"}]}]}.
 */
public class EntityAspectJson {
    private EntityAspectJson() {}

    /**
     * Optional fields are written only when they differ from their defaults, so decode reads them
     * back to the same rule.
     */
    public static JsonObject encode(List<EntityAspectRule> rules) {
        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        JsonArray entries = new JsonArray();
        for (EntityAspectRule rule : rules) {
            JsonObject row = new JsonObject();
            row.addProperty("entity", rule.entity());
            row.addProperty("legacy_name", rule.legacyName());
            if (rule.variant() != EntityAspectRule.Variant.ANY) row.addProperty("variant", rule.variant().name().toLowerCase(Locale.ROOT));
            if (!rule.qualifier().isEmpty()) row.addProperty("qualifier", rule.qualifier());
            if (rule.golemMaterial() != null) row.addProperty("golem_material", rule.golemMaterial());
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
        if (integer(root.get("format")) != 1) throw new IllegalArgumentException("Unsupported entity aspect format");
        ArrayList<EntityAspectRule> result = new ArrayList<>();
        for (JsonElement entry : root.getAsJsonArray("entries")) {
            JsonObject row = entry.getAsJsonObject();
            result.add(new EntityAspectRule(string(row.get("entity")), string(row.get("legacy_name")),
                    row.has("variant") ? EntityAspectRule.Variant.valueOf(string(row.get("variant")).toUpperCase(Locale.ROOT))
                            : EntityAspectRule.Variant.ANY,
                    row.has("qualifier") ? string(row.get("qualifier")) : "",
                    quantities(row.getAsJsonArray("aspects")),
                    row.has("golem_material") ? string(row.get("golem_material")) : null));
        }
        return List.copyOf(result);
    }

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

    static List<EntityAspectRule.Quantity> quantities(JsonArray values) {
        ArrayList<EntityAspectRule.Quantity> result = new ArrayList<>();
        for (JsonElement value : values) {
            JsonObject quantity = value.getAsJsonObject();
            result.add(new EntityAspectRule.Quantity(string(quantity.get("aspect")), integer(quantity.get("amount"))));
        }
        return result;
    }

    static String string(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Expected a string");
        return value.getAsString();
    }

    /**
     * intValueExact rejects fractions and values outside the int range instead of rounding them.
     */
    static int integer(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Expected an integer");
        return value.getAsBigDecimal().intValueExact();
    }
}
