/*
 * Converts PotionAspectData to and from a format-1 JSON object with a definitions array and a
 * represented array. encode writes entries in ascending metadata order and flags a represented
 * entry as default when the defaults map points its variant at that metadata. decode reverses
 * this, rebuilds defaults from those flags and leaves the cross-checks to the PotionAspectData
 * constructor. The private readers reject missing values or wrong JSON types with
 * IllegalArgumentException.
 */
package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PotionAspectJson {
    private PotionAspectJson() {}

    /**
     * Each element needs effects, metadata, splash and has_effect_list; the Effect and Definition
     * constructors add their own checks, so an amplifier of 300, or effects on an entry whose
     * has_effect_list is false, throws.
     */
    public static Map<Integer, PotionAspectRules.Definition> definitions(JsonArray array) {
        var definitions = new LinkedHashMap<Integer, PotionAspectRules.Definition>();
        for (var element : array) {
            var object = element.getAsJsonObject();
            var effects = new ArrayList<PotionAspectRules.Effect>();
            for (var value : object.getAsJsonArray("effects")) {
                var effect = value.getAsJsonObject();
                effects.add(new PotionAspectRules.Effect(integer(effect.get("effect")),
                        integer(effect.get("amplifier")), integer(effect.get("duration"))));
            }
            var metadata = integer(object.get("metadata"));
            // Limits metadata to 0..32767, the range of a Java short.
            if (metadata < 0 || metadata > Short.MAX_VALUE)
                throw new IllegalArgumentException("Invalid old potion metadata");
            if (definitions.put(metadata, new PotionAspectRules.Definition(bool(object.get("splash")),
                    bool(object.get("has_effect_list")), effects)) != null)
                throw new IllegalArgumentException("Duplicate potion metadata");
        }
        // Map.copyOf drops insertion order; encode sorts by key for that reason.
        return Map.copyOf(definitions);
    }

    public static JsonObject encode(PotionAspectData data) {
        var root = new JsonObject();
        root.addProperty("format", 1);
        var definitions = new JsonArray();
        // Sorting by metadata makes the output independent of map iteration order, so encoding the
        // same data twice gives identical JSON.
        data.definitions().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            var definition = new JsonObject();
            definition.addProperty("metadata", entry.getKey());
            definition.addProperty("splash", entry.getValue().splash());
            definition.addProperty("has_effect_list", entry.getValue().hasEffectList());
            var effects = new JsonArray();
            for (var effect : entry.getValue().effects()) {
                var object = new JsonObject();
                object.addProperty("effect", effect.id());
                object.addProperty("amplifier", effect.amplifier());
                object.addProperty("duration", effect.duration());
                effects.add(object);
            }
            definition.add("effects", effects);
            definitions.add(definition);
        });
        root.add("definitions", definitions);
        var represented = new JsonArray();
        data.represented().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            var variant = new JsonObject();
            variant.addProperty("metadata", entry.getKey());
            variant.addProperty("item", entry.getValue().item());
            variant.addProperty("potion", entry.getValue().potion());
            // Several metadata values may represent one variant, but only the one the defaults map
            // names is written true; if 8 and 16 both represent a pair whose default is 16, entry
            // 8 gets false.
            variant.addProperty("default", entry.getKey().equals(data.defaults().get(entry.getValue())));
            represented.add(variant);
        });
        root.add("represented", represented);
        return root;
    }

    public static PotionAspectData decode(JsonElement json) {
        var root = json.getAsJsonObject();
        if (integer(root.get("format")) != 1)
            throw new IllegalArgumentException("Unsupported potion aspect format");
        var represented = new LinkedHashMap<Integer, PotionAspectData.Variant>();
        var defaults = new LinkedHashMap<PotionAspectData.Variant, Integer>();
        for (var value : root.getAsJsonArray("represented")) {
            var object = value.getAsJsonObject();
            var metadata = integer(object.get("metadata"));
            var variant = new PotionAspectData.Variant(string(object.get("item")), string(object.get("potion")));
            if (represented.put(metadata, variant) != null)
                throw new IllegalArgumentException("Duplicate represented potion metadata");
            // The && short-circuits, so defaults.put runs only for entries flagged true, and a
            // second true for the same variant throws; a variant with no true entry has no
            // default.
            if (bool(object.get("default")) && defaults.put(variant, metadata) != null)
                throw new IllegalArgumentException("Duplicate default potion variant");
        }
        // Definitions are parsed after represented; the constructor then rejects any represented
        // metadata that lacks a definition.
        return new PotionAspectData(definitions(root.getAsJsonArray("definitions")), defaults, represented);
    }

    private static int integer(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Expected integer");
        // intValueExact throws ArithmeticException for fractions or values outside int range
        // rather than truncating.
        return value.getAsBigDecimal().intValueExact();
    }
    private static String string(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Expected string");
        return value.getAsString();
    }
    private static boolean bool(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean())
            throw new IllegalArgumentException("Expected boolean");
        return value.getAsBoolean();
    }
}
