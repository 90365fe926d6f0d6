/*
 * Decodes one research page from JSON into an immutable record: optional text, research and image
 * fields, aspect amounts, an output stack and a nested recipe tree. decode chooses between a
 * namespaced custom page and a built-in Type. recipe walks the recipe JSON recursively by its kind
 * field, so a page can hold sequences of ore lists of stacks. Each compact constructor copies its
 * collections and checks its own rules, so a page that decodes already satisfies its type and grid
 * rules.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record ResearchPage(Type type, Optional<String> text, Optional<String> research, Optional<String> image,
        Map<String, Integer> aspects, Optional<ResearchDefinition.Stack> output, Recipe recipe) {
    /**
     * Aspect order is kept but the map is frozen. A concealed page must name the research that
     * reveals it, which lets callers read research() on such pages without an empty check.
     */
    public ResearchPage {
        aspects = ordered(aspects);
        if (type == Type.TEXT_CONCEALED && research.isEmpty()) {
            throw new IllegalArgumentException("Concealed page without research");
        }
    }

    /**
     * Copies into a LinkedHashMap so the source's iteration order survives, then wraps the copy
     * read-only, so later changes to the source do not reach it.
     */
    static Map<String, Integer> ordered(Map<String, Integer> source) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(source));
    }
    public enum Type { TEXT, TEXT_CONCEALED, IMAGE, CRUCIBLE_CRAFTING, ARCANE_CRAFTING, ASPECTS, NORMAL_CRAFTING, INFUSION_CRAFTING, COMPOUND_CRAFTING, INFUSION_ENCHANTMENT, SMELTING, CUSTOM }
    public interface Recipe {}
    public record Empty() implements Recipe {}
    public record Reference(List<String> keys, String legacyClass) implements Recipe {
        public Reference {
            keys = List.copyOf(keys);
            if (keys.isEmpty()) throw new IllegalArgumentException("Empty recipe reference");
        }
        /**
         * Cycles through the keys every five seconds. With three keys, 12000 ms gives 12000/5000 =
         * 2 and index 2, and 17000 ms gives 3, which wraps to index 0. floorMod keeps a negative
         * quotient in range, so -6000 ms gives -1 and index 2.
         */
        public String displayKey(long elapsedMillis) { return keys.get(Math.floorMod(elapsedMillis / 5000, keys.size())); }
    }
    public record Item(ResearchDefinition.Stack stack) implements Recipe {}
    public record Ore(List<String> names, List<Recipe> elements) implements Recipe { public Ore { names = List.copyOf(names); elements = List.copyOf(elements); } }
    public record Nbt(String type, String value) implements Recipe {}
    public record Sequence(List<Recipe> elements) implements Recipe { public Sequence { elements = List.copyOf(elements); } }
    public record Literal(Object value) implements Recipe { public Literal { if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) throw new IllegalArgumentException("Non-scalar recipe literal"); } }
    public record AspectAmounts(Map<String, Integer> aspects) implements Recipe { public AspectAmounts { aspects = ordered(aspects); } }
    public record Arcane(String research, int width, int height, boolean mirrored, ResearchDefinition.Stack output,
            Sequence ingredients, Map<String, Integer> aspects) implements Recipe {
        /**
         * The grid is 1 to 3 cells wide and high and must hold exactly one ingredient per cell, so
         * a 3 by 2 grid needs six ingredients.
         */
        public Arcane { aspects = ordered(aspects); if (width < 1 || height < 1 || width > 3 || height > 3 || width * height != ingredients.elements().size()) throw new IllegalArgumentException("Invalid arcane display grid"); }
    }
    public record RunicExample(String research, ResearchDefinition.Stack input, ResearchDefinition.Stack output,
            Sequence ingredients, Map<String, Integer> aspects, int instability) implements Recipe { public RunicExample { aspects = ordered(aspects); } }
    public record Custom(ResourceLocation id, JsonObject data) implements Recipe {
        /**
         * The JSON is deep-copied on the way in and again on each read, so neither the decoder's
         * object nor a caller's edits can change the stored data.
         */
        public Custom { id = Objects.requireNonNull(id); data = data.deepCopy(); }
        @Override public JsonObject data() { return data.deepCopy(); }
    }

    /**
     * Accepts either an array of rows with aspect and amount fields, where a repeated aspect is
     * rejected, or an object mapping aspect names to amounts. In both forms the result keeps the
     * JSON order.
     */
    static Map<String, Integer> amounts(JsonElement value) {
        var result = new LinkedHashMap<String, Integer>();
        if (value.isJsonArray()) for (var element : value.getAsJsonArray()) {
            var row = element.getAsJsonObject();
            if (result.putIfAbsent(row.get("aspect").getAsString(), row.get("amount").getAsInt()) != null)
                throw new IllegalArgumentException("Duplicate page aspect");
        } else value.getAsJsonObject().entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsInt()));
        return result;
    }
    /**
     * A missing field and an explicit JSON null both give an empty Optional. A non-primitive value
     * makes getAsString throw.
     */
    static Optional<String> string(JsonObject value, String field) {
        return Optional.ofNullable(value.get(field)).filter(e -> !e.isJsonNull()).map(JsonElement::getAsString);
    }
    public static ResearchPage decode(JsonObject value) {
        var type = value.get("type").getAsString();
        // A type containing a colon is parsed as a resource location and becomes a CUSTOM page.
        // That page carries only text, research, image and its data object, which defaults to an
        // empty object.
        if (type.contains(":")) return new ResearchPage(Type.CUSTOM, string(value, "text"), string(value, "research"), string(value, "image"), Map.of(), Optional.empty(), new Custom(ResourceLocation.parse(type), value.has("data") ? value.getAsJsonObject("data") : new JsonObject()));
        // Any other type must match a Type constant exactly, because valueOf throws on an unknown
        // name. A missing aspects field decodes as an empty map.
        return new ResearchPage(Type.valueOf(type), string(value, "text"), string(value, "research"), string(value, "image"),
                amounts(value.has("aspects") ? value.get("aspects") : new JsonObject()),
                Optional.ofNullable(value.get("recipeOutput")).filter(e -> !e.isJsonNull()).map(ResearchCatalog::stack),
                recipe(value.get("recipe")));
    }
    static Recipe recipe(JsonElement element) {
        // An absent or null recipe becomes Empty, so a page without a recipe still holds a
        // non-null value.
        if (element == null || element.isJsonNull()) return new Empty();
        var value = element.getAsJsonObject();
        return switch (value.get("kind").getAsString()) {
            case "reference" -> { var keys = new ArrayList<String>(); value.getAsJsonArray("keys").forEach(e -> keys.add(e.getAsString())); yield new Reference(keys, value.get("class").getAsString()); }
            case "stack" -> new Item(ResearchCatalog.stack(value.get("stack")));
            case "ore" -> { var names = new ArrayList<String>(); value.getAsJsonArray("names").forEach(e -> names.add(e.getAsString())); var values = new ArrayList<Recipe>(); value.getAsJsonArray("elements").forEach(e -> values.add(recipe(e))); yield new Ore(names, values); }
            case "nbt" -> new Nbt(value.get("type").getAsString(), value.get("value").getAsString());
            case "sequence" -> { var values = new ArrayList<Recipe>(); value.getAsJsonArray("elements").forEach(e -> values.add(recipe(e))); yield new Sequence(values); }
            // Booleans and numbers are tested before strings, and numbers are kept as BigDecimal.
            // The compound dimension reader in ResearchPageRecipes depends on that BigDecimal
            // form.
            case "literal" -> { var primitive = value.getAsJsonPrimitive("value"); yield new Literal(primitive.isBoolean() ? primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsBigDecimal() : primitive.getAsString()); }
            case "aspects" -> new AspectAmounts(amounts(value.has("aspects") ? value.get("aspects") : new JsonObject()));
            // The ingredients field must decode to the sequence kind, otherwise the cast throws
            // ClassCastException. The runic example below has the same rule.
            case "inline_arcane" -> new Arcane(value.get("research").getAsString(), value.get("width").getAsInt(), value.get("height").getAsInt(),
                    value.get("mirrored").getAsBoolean(), ResearchCatalog.stack(value.get("output")), (Sequence) recipe(value.get("ingredients")),
                    amounts(value.has("aspects") ? value.get("aspects") : new JsonObject()));
            case "runic_augmentation_example" -> new RunicExample(value.get("research").getAsString(), ResearchCatalog.stack(value.get("input")),
                    ResearchCatalog.stack(value.get("output")), (Sequence) recipe(value.get("ingredients")), amounts(value.has("aspects") ? value.get("aspects") : new JsonObject()), value.get("instability").getAsInt());
            default -> throw new IllegalArgumentException("Unknown research page recipe kind " + value.get("kind"));
        };
    }
}
