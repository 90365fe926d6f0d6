/*
 * Holds the inference switch, fallback and keyword tables, numeric limits and compacted recipe
 * inputs that the server reads from its files and sends as JSON. server() gathers the values,
 * encode() writes a compact object that leaves out empty or default parts, and decode() rebuilds a
 * record by filling each missing key back in. An encode then decode pass therefore gives back the
 * same settings whenever the omitted values equal the ones decode supplies.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.inference.InferenceFiles;
import vellenix.aspect.inference.InferenceRecipeInputs;
import vellenix.aspect.recipe.InferenceLimits;

public record InferenceSettings(boolean advanced, JsonObject fallback, JsonObject keywords, InferenceLimits limits,
        JsonObject recipes) {
    /**
     * Leaves the recipe inputs empty; encode then omits them, and decode restores them as an empty
     * object.
     */
    public InferenceSettings(boolean advanced, JsonObject fallback, JsonObject keywords, InferenceLimits limits) {
        this(advanced, fallback, keywords, limits, new JsonObject());
    }

    public InferenceSettings(boolean advanced, JsonObject fallback, JsonObject keywords) {
        this(advanced, fallback, keywords, InferenceLimits.server());
    }

    public static InferenceSettings server() {
        try {
            // The recipe file is read only when advanced inference is enabled; otherwise recipes
            // start as an empty object. Any read failure becomes an unchecked
            // IllegalStateException with the IOException as its cause.
            return new InferenceSettings(AdvancedAspectInference.enabled(), InferenceFiles.read("item-fallback.json"),
                    InferenceFiles.read("keyword-fallback.json"), InferenceLimits.server(),
                    AdvancedAspectInference.enabled()
                    ? InferenceRecipeInputs.compact(InferenceFiles.read("jei-recipes.json"))
                    : new JsonObject());
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read inference settings", failure);
        }
    }

    public JsonObject encode() {
        JsonObject json = new JsonObject();
        json.addProperty("advanced", advanced);
        // Limits are written only when they differ from InferenceLimits.DEFAULT, and then all six
        // are written together.
        if (!limits.equals(InferenceLimits.DEFAULT)) {
            json.addProperty("amount_limit", limits.amount());
            json.addProperty("type_limit", limits.types());
            json.addProperty("scaling", limits.scaling());
            json.addProperty("soft_limit", limits.softLimit());
            json.addProperty("hard_limit", limits.hardLimit());
            json.addProperty("hard_limit_before_scaling", limits.hardLimitBeforeScaling());
        }
        // With advanced off, no table is sent, so decode falls back to an empty fallback, the
        // default keywords and empty recipe inputs.
        if (advanced) {
            // Recipe inputs count as empty unless they hold a recipes array with at least one
            // element.
            if (recipes.has("recipes") && recipes.getAsJsonArray("recipes").size() > 0) {
                json.add("recipe_inputs", recipes);
            }
            if (fallback.size() > 0) {
                json.add("fallback", fallback);
            }
            if (!keywords.equals(InferenceFiles.defaultKeywords())) {
                json.add("keywords", keywords);
            }
        }
        return json;
    }

    public static InferenceSettings decode(String value) {
        JsonObject json = JsonParser.parseString(value).getAsJsonObject();
        // advanced is the one required key, and a value of the wrong JSON type makes Gson throw.
        // Absent limits become amount 64, types 10, scaling on, soft 32, hard 256 and 1 << 20
        // (1048576) before scaling.
        return new InferenceSettings(
                json.get("advanced").getAsBoolean(),
                json.has("fallback") ? json.getAsJsonObject("fallback") : new JsonObject(),
                json.has("keywords") ? json.getAsJsonObject("keywords") : InferenceFiles.defaultKeywords(),
                new InferenceLimits(
                        json.has("amount_limit") ? json.get("amount_limit").getAsInt() : 64,
                        json.has("type_limit") ? json.get("type_limit").getAsInt() : 10,
                        !json.has("scaling") || json.get("scaling").getAsBoolean(),
                        json.has("soft_limit") ? json.get("soft_limit").getAsInt() : 32,
                        json.has("hard_limit") ? json.get("hard_limit").getAsInt() : 256,
                        json.has("hard_limit_before_scaling")
                                ? json.get("hard_limit_before_scaling").getAsInt() : 1 << 20),
                json.has("recipe_inputs") ? json.getAsJsonObject("recipe_inputs") : new JsonObject());
    }
}
