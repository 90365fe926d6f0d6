/*
 * Converts RecipeAspectData to and from the version-1 JSON document, and passes version-2
 * documents on to RuntimeCraftingJson. encode writes the items sorted by id, then the
 * registrations and recipes in the order the data holds them. decode reads the same three arrays
 * back in that order and rebuilds the record. Both directions share the key and quantities helper
 * pairs, so an item/metadata pair and an aspect list have the same shape wherever they appear. The
 * string, integer and bool readers throw IllegalArgumentException for a missing or wrongly typed
 * field, so decode stops at the first bad row instead of filling in defaults.
 */
package vellenix.aspect.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecipeAspectJson {
    private RecipeAspectJson() {}

    public static JsonObject encode(RecipeAspectData data) {
        JsonObject root = new JsonObject();
        root.addProperty("format", 1);
        JsonArray items = new JsonArray();
        // Sorting by item id makes the items array independent of the map's iteration order, so
        // equal data encodes to identical JSON.
        data.items().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            JsonObject row = new JsonObject();
            row.addProperty("item", e.getKey());
            row.addProperty("damageable", e.getValue().damageable());
            row.addProperty("subtypes", e.getValue().hasSubtypes());
            // A null container is left out rather than written as JSON null; decode turns an
            // absent field back into null, so both sides agree.
            if (e.getValue().container() != null) {
                row.addProperty("container", e.getValue().container());
            }
            items.add(row);
        });
        root.add("items", items);

        JsonArray registrations = new JsonArray();
        for (RecipeAspectData.Registration registration : data.registrations()) {
            JsonObject row = key(registration.key());
            row.add("aspects", quantities(registration.aspects()));
            registrations.add(row);
        }
        root.add("registrations", registrations);

        JsonArray recipes = new JsonArray();
        for (RecipeAspectData.Recipe recipe : data.recipes()) {
            JsonObject row = new JsonObject();
            row.addProperty("kind", recipe.kind().name());
            row.add("output", key(recipe.output()));
            row.addProperty("count", recipe.outputCount());
            row.add("cost", quantities(recipe.cost()));
            JsonArray inputs = new JsonArray();
            for (RecipeAspectData.Ingredient input : recipe.ingredients()) {
                JsonObject value = new JsonObject();
                // The flag is stored under choose_nonempty and decode passes it back as the
                // Ingredient's chooseFirstWithAspects argument.
                value.addProperty("choose_nonempty", input.chooseFirstWithAspects());
                JsonArray alternatives = new JsonArray();
                input.alternatives().forEach(candidate -> alternatives.add(key(candidate)));
                value.add("alternatives", alternatives);
                inputs.add(value);
            }
            row.add("ingredients", inputs);
            recipes.add(row);
        }
        root.add("recipes", recipes);
        return root;
    }

    public static RecipeAspectData decode(JsonElement element) {
        JsonObject root = element.getAsJsonObject();
        // Format 2 is handed over whole because the compact layout stores items as bare id strings
        // and recipes as index arrays, which the row readers below would reject. A missing or
        // non-numeric format field fails here, inside integer.
        if (integer(root, "format") == 2) {
            return RuntimeCraftingJson.decode(root);
        }
        // Any value other than 1 or 2, such as 0 or 3, is refused.
        if (integer(root, "format") != 1) {
            throw new IllegalArgumentException("Unsupported recipe aspect format");
        }
        LinkedHashMap<String, RecipeAspectData.ItemProperties> items = new LinkedHashMap<>();
        for (JsonElement value : root.getAsJsonArray("items")) {
            JsonObject row = value.getAsJsonObject();
            String item = string(row, "item");
            // Validates the item id.
            new RecipeAspectData.Key(item, 0);
            RecipeAspectData.ItemProperties properties = new RecipeAspectData.ItemProperties(
                    bool(row, "damageable"),
                    bool(row, "subtypes"),
                    row.has("container") ? string(row, "container") : null);
            // putIfAbsent returns the earlier value for a repeated id, so a second row for the
            // same item aborts the decode instead of replacing the first.
            if (items.putIfAbsent(item, properties) != null) {
                throw new IllegalArgumentException("Duplicate semantic item: " + item);
            }
        }
        var registrations = new ArrayList<RecipeAspectData.Registration>();
        for (JsonElement value : root.getAsJsonArray("registrations")) {
            JsonObject row = value.getAsJsonObject();
            // Registrations keep file order and repeated keys are not checked here; only the
            // aspect list inside each registration is checked for repeats.
            registrations.add(new RecipeAspectData.Registration(key(row), quantities(row.getAsJsonArray("aspects"))));
        }
        var recipes = new ArrayList<RecipeAspectData.Recipe>();
        for (JsonElement value : root.getAsJsonArray("recipes")) {
            JsonObject row = value.getAsJsonObject();
            var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
            for (JsonElement ingredientValue : row.getAsJsonArray("ingredients")) {
                JsonObject ingredient = ingredientValue.getAsJsonObject();
                var alternatives = new ArrayList<RecipeAspectData.Key>();
                for (JsonElement alternative : ingredient.getAsJsonArray("alternatives")) {
                    alternatives.add(key(alternative.getAsJsonObject()));
                }
                // Alternatives keep their array order, so the first listed candidate is still
                // first after a round trip.
                ingredients.add(new RecipeAspectData.Ingredient(alternatives, bool(ingredient, "choose_nonempty")));
            }
            // Kind.valueOf throws IllegalArgumentException for a name that is not an enum
            // constant. encode writes name(), so a kind it wrote always parses.
            recipes.add(new RecipeAspectData.Recipe(
                    RecipeAspectData.Kind.valueOf(string(row, "kind")),
                    key(row.getAsJsonObject("output")),
                    integer(row, "count"),
                    ingredients,
                    quantities(row.getAsJsonArray("cost"))));
        }
        return new RecipeAspectData(items, registrations, recipes);
    }

    private static JsonObject key(RecipeAspectData.Key key) {
        JsonObject object = new JsonObject();
        object.addProperty("item", key.item());
        object.addProperty("metadata", key.metadata());
        return object;
    }

    private static RecipeAspectData.Key key(JsonObject object) {
        return new RecipeAspectData.Key(string(object, "item"), integer(object, "metadata"));
    }

    /**
     * Entries are written in the map's iteration order, and decoding into a LinkedHashMap keeps
     * that order on the way back.
     */
    private static JsonArray quantities(Map<String, Integer> values) {
        JsonArray array = new JsonArray();
        values.forEach((tag, amount) -> {
            JsonObject object = new JsonObject();
            object.addProperty("aspect", tag);
            object.addProperty("amount", amount);
            array.add(object);
        });
        return array;
    }

    private static Map<String, Integer> quantities(JsonArray array) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        for (JsonElement value : array) {
            JsonObject object = value.getAsJsonObject();
            String tag = string(object, "aspect");
            int amount = integer(object, "amount");
            // A repeated aspect tag in one list is rejected: two entries for one tag with amounts
            // 2 and 3 throw rather than adding up to 5.
            if (result.putIfAbsent(tag, amount) != null) {
                throw new IllegalArgumentException("Duplicate aspect: " + tag);
            }
        }
        return result;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Only a JSON string passes; a number such as 5 is refused even though Gson could return
        // it as text.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("Expected string " + name);
        }
        return element.getAsString();
    }

    private static int integer(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Expected integer " + name);
        }
        // intValueExact refuses fractions and values outside the int range with
        // ArithmeticException: 2.0 reads as 2, while 2.5 or 3000000000 throws.
        return element.getAsBigDecimal().intValueExact();
    }

    private static boolean bool(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Only a JSON boolean literal passes; the string "true" and the number 1 are refused.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("Expected boolean " + name);
        }
        return element.getAsBoolean();
    }
}
