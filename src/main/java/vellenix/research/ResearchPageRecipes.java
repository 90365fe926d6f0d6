/*
 * Holds the named recipe definitions that page Reference recipes point to, keyed by name in file
 * order. decode turns each row's data object into one of five Definition kinds, reusing
 * ResearchPage's recipe and aspect decoders for outputs, ingredients and the compound structure.
 * validate checks page recipe references against these entries. bundled returns either the current
 * display snapshot's recipes or a copy that is read once from a bundled resource and validated
 * against the bundled pages.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class ResearchPageRecipes {
    private final Map<String, Entry> entries;

    public record Entry(String key, String legacyClass, Definition definition) {}

    public sealed interface Definition permits Crafting, Infusion, Crucible, Enchanting, Compound {}

    public record Crafting(String kind, ResearchPage.Recipe output, ResearchPage.Sequence ingredients,
                           String research, Map<String, Integer> aspects, int width, int height,
                           boolean mirrored, boolean matchesInputNbt) implements Definition {
        public Crafting {
            aspects = ResearchPage.ordered(aspects);
            // Width and height are either both zero, meaning no grid, or both 1 to 3 with one
            // ingredient per cell. A 0 by 0 grid accepts any ingredient count, while 2 by 3 needs
            // six.
            if (width < 0 || height < 0 || width > 3 || height > 3 || (width == 0) != (height == 0)
                    || (width > 0 && width * height != ingredients.elements().size()))
                throw new IllegalArgumentException("Invalid named crafting grid");
        }
    }

    public record Infusion(String research, ResearchPage.Recipe input, ResearchPage.Recipe output,
                           ResearchPage.Sequence ingredients, Map<String, Integer> aspects,
                           int instability) implements Definition { public Infusion { aspects = ResearchPage.ordered(aspects); } }

    public record Crucible(String research, ResearchPage.Recipe catalyst, ResearchPage.Recipe output,
                           Map<String, Integer> aspects) implements Definition { public Crucible { aspects = ResearchPage.ordered(aspects); } }

    public record Enchanting(String research, int enchantmentId, String enchantmentName, int maxLevel,
                             int baseXp, int instability, Map<String, Integer> aspects,
                             ResearchPage.Sequence ingredients) implements Definition { public Enchanting { aspects = ResearchPage.ordered(aspects); } }

    public record Compound(Map<String, Integer> aspects, int width, int height, int depth,
                           ResearchPage.Sequence blocks) implements Definition {
        public Compound {
            aspects = ResearchPage.ordered(aspects);
            // The product is computed as a long so large dimensions cannot wrap around. A 2 by 3
            // by 4 structure needs 24 blocks.
            if (width < 1 || height < 1 || depth < 1 || (long) width * height * depth != blocks.elements().size())
                throw new IllegalArgumentException("Invalid compound display dimensions");
        }
    }

    private ResearchPageRecipes(Map<String, Entry> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public Map<String, Entry> entries() {
        return entries;
    }

    /**
     * An unknown key throws IllegalArgumentException, so the result is never null.
     */
    public Entry require(String key) {
        var result = entries.get(key);
        if (result == null) throw new IllegalArgumentException("Missing page recipe " + key);
        return result;
    }

    public static ResearchPageRecipes decode(JsonArray source) {
        var entries = new LinkedHashMap<String, Entry>();
        for (var element : source) {
            var row = element.getAsJsonObject();
            var key = row.get("key").getAsString();
            var entry = new Entry(key, row.get("class").getAsString(), definition(row.getAsJsonObject("data")));
            // A repeated key is rejected rather than replacing the earlier entry.
            if (entries.putIfAbsent(key, entry) != null) throw new IllegalArgumentException("Duplicate page recipe " + key);
        }
        return new ResearchPageRecipes(entries);
    }

    private static Definition definition(JsonObject data) {
        var kind = data.get("kind").getAsString();
        // A compound is described by a five-element sequence: aspect amounts, then width, height
        // and depth as numeric literals, then the block sequence. Any other shape fails the size
        // check or one of the casts.
        if (kind.equals("compound")) {
            var structure = (ResearchPage.Sequence) ResearchPage.recipe(data.get("structure"));
            var values = structure.elements();
            if (values.size() != 5) throw new IllegalArgumentException("Invalid compound descriptor");
            return new Compound(((ResearchPage.AspectAmounts) values.get(0)).aspects(), dimension(values.get(1)),
                    dimension(values.get(2)), dimension(values.get(3)), (ResearchPage.Sequence) values.get(4));
        }
        // A missing aspects field defaults to an empty map, and a missing research field to an
        // empty string. A missing output becomes Empty.
        var aspects = data.has("aspects") ? ResearchPage.amounts(data.get("aspects")) : Map.<String, Integer>of();
        var research = data.has("research") ? data.get("research").getAsString() : "";
        var output = ResearchPage.recipe(data.get("output"));
        // Crucible returns before ingredients are read, so only the other kinds need an
        // ingredients sequence. For those kinds, a missing or non-sequence value fails the cast.
        if (kind.equals("crucible")) return new Crucible(research, ResearchPage.recipe(data.get("catalyst")), output, aspects);
        var ingredients = (ResearchPage.Sequence) ResearchPage.recipe(data.get("ingredients"));
        if (kind.equals("infusion")) return new Infusion(research, ResearchPage.recipe(data.get("input")), output, ingredients,
                aspects, data.get("instability").getAsInt());
        if (kind.equals("infusion_enchantment")) {
            var enchantment = data.getAsJsonObject("enchantment");
            return new Enchanting(research, enchantment.get("id").getAsInt(), enchantment.get("name").getAsString(),
                    enchantment.get("max_level").getAsInt(), data.get("recipeXP").getAsInt(),
                    data.get("instability").getAsInt(), aspects, ingredients);
        }
        // Only these five crafting kinds reach the Crafting record; any other kind is rejected by
        // name.
        if (!List.of("crafting_shaped", "crafting_shapeless", "crafting_ore", "arcane_shaped", "arcane_shapeless")
                .contains(kind)) throw new IllegalArgumentException("Unsupported named page recipe " + kind);
        return new Crafting(kind, output, ingredients, research, aspects,
                data.has("width") ? data.get("width").getAsInt() : 0,
                data.has("height") ? data.get("height").getAsInt() : 0,
                !data.has("mirrored") || data.get("mirrored").getAsBoolean(),
                data.has("matches_input_nbt") && data.get("matches_input_nbt").getAsBoolean());
    }

    private static int dimension(ResearchPage.Recipe value) {
        // Literal numbers decode as BigDecimal. intValueExact throws if the value has a fraction
        // or falls outside the int range.
        return ((BigDecimal) ((ResearchPage.Literal) value).value()).intValueExact();
    }

    public void validate(ResearchPages pages) {
        // Only each page's top-level recipe is passed in; the private overload descends into
        // sequences.
        pages.entries().values().forEach(list -> list.forEach(page -> validate(page.recipe())));
    }

    private void validate(ResearchPage.Recipe recipe) {
        // Only references and sequences are checked; every other recipe kind passes unchanged.
        if (recipe instanceof ResearchPage.Reference reference) {
            for (var key : reference.keys()) {
                // A modern reference must hold namespaced IDs that pass the ResourceLocation
                // check. A legacy reference must name an existing entry with a matching class, and
                // require throws for unknown keys.
                if (reference.legacyClass().equals("modern")) {
                    if (!key.contains(":") || ResourceLocation.m_135820_(key) == null)
                        throw new IllegalArgumentException("Invalid modern page recipe ID " + key);
                    continue;
                }
                if (!require(key).legacyClass().equals(reference.legacyClass()))
                    throw new IllegalArgumentException("Page recipe class mismatch " + key);
            }
        } else if (recipe instanceof ResearchPage.Sequence sequence) {
            sequence.elements().forEach(this::validate);
        }
    }

    public static ResearchPageRecipes bundled() {
        var snapshot = ResearchDefinitions.display();
        // A loaded display snapshot takes precedence; otherwise the bundled copy is used.
        return snapshot == null ? Bundled.VALUE : snapshot.recipes();
    }

    private static class Bundled {
        /**
         * The holder class delays reading until first use, and the JVM runs its initializer once.
         * An exception thrown here surfaces as a class initialization error.
         */
        static final ResearchPageRecipes VALUE = read();

        static ResearchPageRecipes read() {
            try (var reader = new InputStreamReader(Objects.requireNonNull(
                    ResearchPageRecipes.class.getResourceAsStream("/data/thaumcraft/research_page_recipes/legacy.json")),
                    StandardCharsets.UTF_8)) {
                var root = JsonParser.parseReader(reader).getAsJsonObject();
                // The resource is required, and requireNonNull throws if it is absent. Only format
                // 1 is accepted.
                if (root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported page recipes format");
                var result = ResearchPageRecipes.decode(root.getAsJsonArray("entries"));
                // Validation reads the bundled pages, so loading these recipes also loads those
                // pages.
                result.validate(ResearchPages.bundled());
                return result;
            } catch (IOException failure) { throw new IllegalStateException("Missing bundled page recipes", failure); }
        }
    }
}
