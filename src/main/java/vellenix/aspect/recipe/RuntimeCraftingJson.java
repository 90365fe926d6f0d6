/*
 * Encodes runtime crafting data in a compact, index-based version-2 JSON form and decodes it back.
 * encode lists each item id once in sorted order and writes each distinct alternatives list once
 * into ingredients. Each recipe becomes an array of indices into those two tables, and decode
 * resolves the indices in the same order. Only CRAFTING recipes with metadata-0 keys, an empty
 * cost and choose-first ingredients fit this layout, and encode throws on anything else.
 * RecipeAspectJson.decode checks the format before passing a document here; decode does not read
 * it.
 */
package vellenix.aspect.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuntimeCraftingJson {
    /**
     * Joins the same category and id that RuntimeCraftingAspects passes to
     * ServerAspectData.capture.
     */
    public static final String KEY = "crafting_aspect_inputs/" + "thaumcraft:runtime";

    public static JsonObject encode(RecipeAspectData data) {
        JsonObject root = new JsonObject();
        root.addProperty("format", 2);
        var ids = new ArrayList<>(data.items().keySet());
        Collections.sort(ids);
        var indices = new HashMap<String, Integer>();
        JsonArray items = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            indices.put(ids.get(i), i);
            items.add(ids.get(i));
        }

        // Keyed by list contents, so recipes with equal alternatives share one ingredient index.
        var groups = new LinkedHashMap<List<RecipeAspectData.Key>, Integer>();
        JsonArray ingredients = new JsonArray();
        JsonArray recipes = new JsonArray();
        for (var recipe : data.recipes()) {
            if (recipe.kind() != RecipeAspectData.Kind.CRAFTING
                    || recipe.output().metadata() != 0 || !recipe.cost().isEmpty()) {
                throw new IllegalArgumentException("Expected modern crafting recipe");
            }
            JsonArray entry = new JsonArray();
            // Example: for items a and b and a recipe giving 4 of b from two ingredients that are
            // both [a], the result is items ["a","b"], ingredients [[0]] and the recipe entry
            // [1,4,0,0].
            entry.add(indices.get(recipe.output().item()));
            entry.add(recipe.outputCount());
            for (var ingredient : recipe.ingredients()) {
                if (!ingredient.chooseFirstWithAspects()) {
                    throw new IllegalArgumentException("Expected crafting ingredient policy");
                }
                Integer groupId = groups.get(ingredient.alternatives());
                if (groupId == null) {
                    // Group ids are given out in first-use order, so each id equals that list's
                    // index in the ingredients array.
                    groupId = groups.size();
                    groups.put(ingredient.alternatives(), groupId);
                    JsonArray alternatives = new JsonArray();
                    for (var alternative : ingredient.alternatives()) {
                        // Metadata is checked only when a list is first seen; a later equal list
                        // holds equal keys, so nothing slips through.
                        if (alternative.metadata() != 0) {
                            throw new IllegalArgumentException("Unexpected legacy metadata");
                        }
                        alternatives.add(indices.get(alternative.item()));
                    }
                    ingredients.add(alternatives);
                }
                entry.add(groupId);
            }
            recipes.add(entry);
        }
        root.add("items", items);
        root.add("ingredients", ingredients);
        root.add("recipes", recipes);
        return root;
    }

    public static RecipeAspectData decode(JsonObject root) {
        for (String array : List.of("items", "ingredients", "recipes")) {
            if (!root.has(array) || !root.get(array).isJsonArray()) {
                throw new IllegalArgumentException("Missing compact crafting array: " + array);
            }
        }
        var keys = new ArrayList<RecipeAspectData.Key>();
        var items = new LinkedHashMap<String, RecipeAspectData.ItemProperties>();
        for (JsonElement element : root.getAsJsonArray("items")) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("Expected crafting item ID");
            }
            String id = element.getAsString();
            keys.add(new RecipeAspectData.Key(id, 0));
            // This form does not store item properties, so every item decodes with the same fixed
            // values that extraction assigns.
            if (items.put(id, new RecipeAspectData.ItemProperties(false, true, null)) != null) {
                throw new IllegalArgumentException("Duplicate crafting item");
            }
        }
        var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
        for (JsonElement element : root.getAsJsonArray("ingredients")) {
            var alternatives = new ArrayList<RecipeAspectData.Key>();
            for (JsonElement index : element.getAsJsonArray()) {
                // An index outside the items table throws IndexOutOfBoundsException from the list
                // rather than IllegalArgumentException.
                alternatives.add(keys.get(integer(index)));
            }
            if (alternatives.isEmpty()) {
                throw new IllegalArgumentException("Empty crafting alternatives");
            }
            ingredients.add(new RecipeAspectData.Ingredient(alternatives, true));
        }
        var recipes = new ArrayList<RecipeAspectData.Recipe>();
        for (JsonElement element : root.getAsJsonArray("recipes")) {
            JsonArray entry = element.getAsJsonArray();
            var recipeIngredients = new ArrayList<RecipeAspectData.Ingredient>();
            // An entry needs an output, a count and at least one ingredient, and the count must be
            // positive: [1,4] and [1,0,0] are both refused.
            if (entry.size() < 3 || integer(entry.get(1)) <= 0) {
                throw new IllegalArgumentException("Invalid compact crafting recipe");
            }
            for (int i = 2; i < entry.size(); i++) {
                // Recipes that share a group id receive the same Ingredient instance.
                recipeIngredients.add(ingredients.get(integer(entry.get(i))));
            }
            recipes.add(new RecipeAspectData.Recipe(RecipeAspectData.Kind.CRAFTING,
                    keys.get(integer(entry.get(0))), integer(entry.get(1)),
                    recipeIngredients, Map.of()));
        }
        return new RecipeAspectData(items, List.of(), recipes);
    }

    private static int integer(JsonElement element) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Expected crafting integer");
        }
        // Same exactness rule as in RecipeAspectJson: 4.0 reads as 4, while 4.5 throws
        // ArithmeticException.
        return element.getAsBigDecimal().intValueExact();
    }
}
