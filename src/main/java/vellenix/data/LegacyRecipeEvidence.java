/*
 * Converts exported JSON arrays into one RecipeAspectData made of item properties keyed by item
 * id, direct aspect registrations, and recipes. Recipes are read from the crafting array first and
 * then from the arcane array. Each recipe's kind string selects how its ingredients are gathered,
 * and entries with an unrecognized kind or without an object output are dropped. The
 * package-visible key and quantities helpers are shared by the registration and recipe sections.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vellenix.aspect.recipe.RecipeAspectData;

public class LegacyRecipeEvidence {
    private LegacyRecipeEvidence() {}

    /**
     * Required fields such as item, damageable, has_subtypes, metadata, count and
     * aspect_recipe_kind must be present. A missing one makes Gson's get return null, and the
     * following getAs call then throws.
     */
    public static RecipeAspectData convert(JsonArray items, JsonArray registrations, JsonArray crafting, JsonArray arcane) {
        var properties = new LinkedHashMap<String, RecipeAspectData.ItemProperties>();
        items.forEach(element -> {
            var object = element.getAsJsonObject();
            // A repeated item id replaces the earlier properties but keeps its first insertion
            // position in the LinkedHashMap.
            properties.put(object.get("item").getAsString(), new RecipeAspectData.ItemProperties(
                    object.get("damageable").getAsBoolean(), object.get("has_subtypes").getAsBoolean(),
                    object.has("container") ? object.get("container").getAsString() : null));
        });

        var aspects = new ArrayList<RecipeAspectData.Registration>();
        registrations.forEach(element -> {
            var object = element.getAsJsonObject();
            aspects.add(new RecipeAspectData.Registration(key(object), quantities(object.getAsJsonObject("aspects"))));
        });

        var recipes = new ArrayList<RecipeAspectData.Recipe>();
        for (JsonArray category : List.of(crafting, arcane)) category.forEach(element -> {
            var object = element.getAsJsonObject();
            // Entries whose output is missing or is not an object are skipped instead of failing.
            if (!object.has("output") || !object.get("output").isJsonObject()) return;
            var output = object.getAsJsonObject("output");
            var type = object.get("aspect_recipe_kind").getAsString();
            var kind = switch (type) {
                case "crafting_shaped", "crafting_shapeless", "crafting_ore" -> RecipeAspectData.Kind.CRAFTING;
                case "arcane_shaped", "arcane_shapeless", "arcane_other" -> RecipeAspectData.Kind.ARCANE;
                case "crucible" -> RecipeAspectData.Kind.CRUCIBLE;
                case "infusion" -> RecipeAspectData.Kind.INFUSION;
                default -> null;
            };
            if (kind == null) return;
            var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
            // Crucible recipes contribute only their catalyst, and any ingredients array is
            // ignored.
            if (kind == RecipeAspectData.Kind.CRUCIBLE) {
                if (object.has("catalyst")) add(ingredients, object.get("catalyst"));
            } else {
                if (kind == RecipeAspectData.Kind.INFUSION && object.has("center")) add(ingredients, object.get("center"));
                if (object.has("ingredients")) {
                    var values = object.getAsJsonArray("ingredients");
                    if (type.endsWith("_shaped")) {
                        int width = object.get("width").getAsInt(), height = object.get("height").getAsInt();
                        // The grid is stored row by row with the full width, so a cell's index is
                        // x + y * width, and only the top-left 3 by 3 is read. Because x is the
                        // outer loop, ingredients are appended column by column. With width 4,
                        // cell (1,1) reads index 5, and column 3 is never read.
                        for (int x = 0; x < Math.min(width, 3); x++) for (int y = 0; y < Math.min(height, 3); y++) add(ingredients, values.get(x + y * width));
                    } else {
                        // Infusion keeps every listed ingredient, while other unshaped kinds stop
                        // at nine, so a twelve-entry crafting list keeps only its first nine.
                        int limit = kind == RecipeAspectData.Kind.INFUSION ? values.size() : Math.min(9, values.size());
                        for (int index = 0; index < limit; index++) add(ingredients, values.get(index));
                    }
                }
            }
            // When a recipe has no aspects, it gets an empty immutable map.
            recipes.add(new RecipeAspectData.Recipe(kind, key(output), output.get("count").getAsInt(), ingredients,
                    object.has("aspects") ? quantities(object.getAsJsonObject("aspects")) : Map.of()));
        });
        return new RecipeAspectData(properties, aspects, recipes);
    }

    /**
     * Null and JSON null add nothing. An array becomes one multi-choice ingredient that keeps only
     * its object entries, so an empty or all-primitive array still adds an ingredient with no
     * choices. A bare primitive is ignored.
     */
    private static void add(List<RecipeAspectData.Ingredient> destination, JsonElement source) {
        if (source == null || source.isJsonNull()) return;
        if (source.isJsonArray()) {
            var choices = new ArrayList<RecipeAspectData.Key>();
            source.getAsJsonArray().forEach(choice -> { if (choice.isJsonObject()) choices.add(key(choice.getAsJsonObject())); });
            destination.add(new RecipeAspectData.Ingredient(choices, true));
        } else if (source.isJsonObject()) destination.add(RecipeAspectData.Ingredient.direct(key(source.getAsJsonObject())));
    }

    static RecipeAspectData.Key key(JsonObject object) { return new RecipeAspectData.Key(object.get("item").getAsString(), object.get("metadata").getAsInt()); }

    /**
     * Keeps the JSON key order, and every value must be numeric for getAsInt.
     */
    static Map<String, Integer> quantities(JsonObject object) {
        var result = new LinkedHashMap<String, Integer>();
        object.entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsInt()));
        return result;
    }
}
