/*
 * Holds research entries grouped into categories and checks them as a whole when built. The
 * constructor orders categories, indexes every entry by key and rejects duplicates and category
 * mismatches. It passes every aspect name an entry uses to the aspect catalog. It then checks
 * mirror chains and parent display links, once all keys can be looked up. The static decoders map
 * JSON objects onto the definition records, treating absent and JSON-null fields alike.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.util.GsonHelper;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.RecipeAspectData;

public class ResearchCatalog {
    public record Category(String key, String icon, String background, List<ResearchDefinition> research) {
        public Category { research = List.copyOf(research); }
    }

    private final List<Category> categories;
    private final Map<String, ResearchDefinition> definitions;

    public ResearchCatalog(List<Category> categories, AspectCatalog aspects) {
        List<String> order = List.of("BASICS", "THAUMATURGY", "ALCHEMY", "ARTIFICE", "GOLEMANCY", "ELDRITCH");
        // Categories outside the legacy order sort after the known ones
        this.categories = categories.stream()
                .sorted(Comparator.comparingInt(category -> {
                    // Unknown keys get order.size(), which is 6. Sorting an ordered stream is
                    // stable, so unknown categories keep their input order among themselves.
                    int index = order.indexOf(category.key());
                    return index < 0 ? order.size() : index;
                })).toList();
        // This loop walks the constructor argument, not the sorted field, so all() lists entries
        // in input category order.
        HashSet<String> categoryKeys = new HashSet<>();
        LinkedHashMap<String, ResearchDefinition> entries = new LinkedHashMap<>();
        for (Category category : categories) {
            if (!categoryKeys.add(category.key())) throw new IllegalArgumentException("Duplicate research category " + category.key());
            for (ResearchDefinition entry : category.research()) {
                if (!entry.category().equals(category.key())) throw new IllegalArgumentException("Mismatched research category");
                // putIfAbsent returns the earlier entry when a key repeats, even across
                // categories, so any duplicate key fails the whole catalog.
                if (entries.putIfAbsent(entry.key(), entry) != null) throw new IllegalArgumentException("Duplicate research " + entry.key());
                // The results of aspects.require are discarded, so these four lines run only for
                // the checks it makes on each name.
                entry.aspects().keySet().forEach(aspects::require);
                entry.noteSeeds().inner().forEach(aspects::require);
                entry.noteSeeds().negative().forEach(aspects::require);
                entry.triggers().aspects().ifPresent(values -> values.forEach(aspects::require));
            }
        }
        // The map must be filled before the loop below, because require and original look entries
        // up through it.
        definitions = Collections.unmodifiableMap(entries);
        for (ResearchDefinition entry : all()) {
            // original is called only for its checks. It throws when a mirror chain reaches an
            // unknown key, a mirror lacks a target, or the chain loops.
            if (entry.mirror()) original(entry.key());
            entry.reference().parentMirrors().forEach((parent, mirror) -> {
                ResearchDefinition target = require(mirror);
                // A parentMirrors entry maps a parent key to another entry used as its display
                // target. The parent must appear in parents or parentsAny; parentsHidden does not
                // count.
                if (!entry.parents().contains(parent) && !entry.parentsAny().contains(parent))
                        throw new IllegalArgumentException("Display link does not name a parent: " + entry.key() + " / " + parent);
                // The display target must share the entry's category and resolve through original
                // to the same entry as the parent.
                if (!target.category().equals(entry.category()) || !original(parent).key().equals(original(mirror).key()))
                        throw new IllegalArgumentException("Invalid parent display target: " + entry.key() + " / " + mirror);
            });
        }
    }

    public List<Category> categories() { return categories; }
    public List<ResearchDefinition> all() { return List.copyOf(definitions.values()); }
    public Optional<ResearchDefinition> find(String key) { return Optional.ofNullable(definitions.get(key)); }
    public ResearchDefinition require(String key) {
        return find(key).orElseThrow(() -> new IllegalArgumentException("Unknown research " + key));
    }

    /**
     * Follows mirror references until it reaches a non-mirror entry. If A mirrors B and B mirrors
     * C, original("A") returns C, and a non-mirror key returns its own entry. The seen set throws
     * the first time a key repeats in the chain.
     */
    public ResearchDefinition original(String reference) {
        ResearchDefinition current = require(reference);
        HashSet<String> seen = new HashSet<>();
        while (current.mirror()) {
            if (!seen.add(current.key())) throw new IllegalArgumentException("Cyclic research mirror: " + reference);
            current = require(current.reference().target().orElseThrow());
        }
        return current;
    }

    /**
     * Each element must be a category object. All cross-entry validation happens in the
     * constructor, so one bad entry aborts the whole decode.
     */
    public static ResearchCatalog decode(JsonArray source, AspectCatalog aspects) {
        ArrayList<Category> categories = new ArrayList<>();
        for (var element : source) categories.add(decodeCategory(element.getAsJsonObject()));
        return new ResearchCatalog(categories, aspects);
    }

    static Category decodeCategory(JsonObject category) {
        ArrayList<ResearchDefinition> entries = new ArrayList<>();
        for (var value : category.getAsJsonArray("research")) entries.add(decodeEntry(value.getAsJsonObject()));
        // key, icon, background and the research array are all required fields.
        return new Category(string(category, "key"), string(category, "icon"), string(category, "background"), entries);
    }

    private static ResearchDefinition decodeEntry(JsonObject value) {
        EnumSet<ResearchDefinition.Flag> flags = EnumSet.noneOf(ResearchDefinition.Flag.class);
        // These names match Flag.values() by position, so this list and the Flag declaration order
        // must stay aligned. A flag is set only when its field is present and true.
        String[] names = {"isSpecial", "isSecondary", "isRound", "isStub", "isVirtual", "isConcealed",
                "isHidden", "isLost", "isAutoUnlock"};
        for (int index = 0; index < names.length; index++) {
            if (value.has(names[index]) && value.get(names[index]).getAsBoolean()) flags.add(ResearchDefinition.Flag.values()[index]);
        }
        LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
        var aspectValues = value.has("aspects") ? value.get("aspects") : new JsonObject();
        // aspects accepts two shapes. One is an array of objects with aspect and amount, where a
        // repeated aspect throws. The other is an object mapping aspect name to amount. A missing
        // field acts as an empty object.
        if (aspectValues.isJsonArray()) {
            for (var aspectValue : aspectValues.getAsJsonArray()) {
                JsonObject aspect = aspectValue.getAsJsonObject();
                if (aspects.putIfAbsent(string(aspect, "aspect"), aspect.get("amount").getAsInt()) != null) {
                    throw new IllegalArgumentException("Duplicate research aspect");
                }
            }
        } else {
            aspectValues.getAsJsonObject().entrySet()
                    .forEach(entry -> aspects.put(entry.getKey(), entry.getValue().getAsInt()));
        }
        // displayColumn, displayRow and pageCount are required: JsonObject.get returns null for an
        // absent field and the getAsInt call then fails.
        ResearchDefinition.Display display = new ResearchDefinition.Display(
                value.get("displayColumn").getAsInt(), value.get("displayRow").getAsInt(),
                optional(value, "icon_resource").map(JsonElement::getAsString),
                optional(value, "icon_item").map(ResearchCatalog::stack),
                value.get("pageCount").getAsInt());
        // Trigger lists stay Optional, so an absent list differs from an empty one. The parent,
        // sibling and note lists below instead default to empty.
        ResearchDefinition.Triggers triggers = new ResearchDefinition.Triggers(
                array(value, "itemTriggers", ResearchCatalog::stack),
                array(value, "entityTriggers", JsonElement::getAsString),
                array(value, "aspectTriggers", JsonElement::getAsString));
        return new ResearchDefinition(
                string(value, "key"), string(value, "category"), aspects,
                array(value, "parents", JsonElement::getAsString).orElse(List.of()),
                array(value, "parentsHidden", JsonElement::getAsString).orElse(List.of()),
                array(value, "siblings", JsonElement::getAsString).orElse(List.of()),
                flags, GsonHelper.m_13824_(value, "complexity", 1), GsonHelper.m_13824_(value, "warp", 0),
                display, triggers,
                array(value, "parentsAny", JsonElement::getAsString).orElse(List.of()),
                new ResearchDefinition.NoteSeeds(
                        array(value, "innerAspects", JsonElement::getAsString).orElse(List.of()),
                        array(value, "negativeAspects", JsonElement::getAsString).orElse(List.of())),
                new ResearchDefinition.Reference(
                        optional(value, "mirrorOf").map(JsonElement::getAsString),
                        stringMap(value, "parentMirrors")));
    }

    /**
     * Keeps the JSON field order; an absent field gives an empty map, while a present field must
     * be an object of string values.
     */
    private static Map<String, String> stringMap(JsonObject value, String key) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if (value.has(key)) {
            value.getAsJsonObject(key).entrySet()
                    .forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsString()));
        }
        return result;
    }

    static ResearchDefinition.Stack stack(JsonElement source) {
        JsonObject value = source.getAsJsonObject();
        // The item field is required, while nbt and ore stay empty when absent or null.
        return new ResearchDefinition.Stack(
                new RecipeAspectData.Key(string(value, "item"), GsonHelper.m_13824_(value, "metadata", 0)),
                GsonHelper.m_13824_(value, "count", 1),
                GsonHelper.m_13855_(value, "damageable", false),
                optional(value, "nbt").map(JsonElement::getAsString),
                optional(value, "ore").map(JsonElement::getAsString));
    }

    /**
     * Required field: when it is absent, get returns null and the call throws.
     */
    private static String string(JsonObject value, String field) {
        return value.get(field).getAsString();
    }

    /**
     * Folds a missing field and an explicit JSON null into the same empty result.
     */
    private static Optional<JsonElement> optional(JsonObject value, String field) {
        return Optional.ofNullable(value.get(field)).filter(entry -> !entry.isJsonNull());
    }

    /**
     * Decodes the array element by element into an immutable list. Absent or null gives an empty
     * Optional, and an empty array gives an Optional of an empty list.
     */
    private static <T> Optional<List<T>> array(JsonObject value, String field, Function<JsonElement, T> decode) {
        return optional(value, field).map(JsonElement::getAsJsonArray).map(values -> {
            ArrayList<T> result = new ArrayList<>();
            values.forEach(entry -> result.add(decode.apply(entry)));
            return List.copyOf(result);
        });
    }
}
