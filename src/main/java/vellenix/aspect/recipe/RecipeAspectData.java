/*
 * Immutable input for recipe-based aspect inference. It holds item properties keyed by id, direct
 * aspect registrations, and recipes. Each record copies its collections when constructed, so later
 * changes to the caller's lists or maps are not seen. Building a Key rejects malformed item ids
 * through validItem. Registration aspects and recipe costs keep their insertion order through
 * quantities.
 */
package vellenix.aspect.recipe;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Semantic registration and recipe input for generated aspect inference. */
public record RecipeAspectData(
        Map<String, RecipeAspectData.ItemProperties> items,
        List<RecipeAspectData.Registration> registrations,
        List<RecipeAspectData.Recipe> recipes)
{
    public static final int WILDCARD = 32767;

    public RecipeAspectData
    {
        // Map.copyOf rejects null keys or values and does not keep iteration order.
        items = Map.copyOf(items);
        registrations = List.copyOf(registrations);
        recipes = List.copyOf(recipes);
    }

    public record Key(String item, int metadata)
    {
        public Key
        {
            if(item == null || !validItem(item))
                throw new IllegalArgumentException("Invalid semantic item key");
        }
    }

    /**
     * An id needs one colon after at least one character and before the end. Letters, digits, '_',
     * '.' and '-' are allowed anywhere, and '/' only after the colon. So "mod:a/b" passes, while
     * "mod/a:b", ":a" and "a:" fail. A second colon fails because ':' is not an allowed character.
     */
    static boolean validItem(String id)
    {
        int colon = id.indexOf(':');
        if(colon < 1 || colon == id.length() - 1)
            return false;
        for(int i = 0; i < id.length(); i++)
        {
            if(i == colon)
                continue;
            char c = id.charAt(i);
            if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-'
                    || (c == '/' && i > colon)))
                return false;
        }
        return true;
    }

    public record ItemProperties(boolean damageable, boolean hasSubtypes, String container) {}

    public record Registration(Key key, Map<String, Integer> aspects)
    {
        public Registration
        {
            aspects = quantities(aspects);
        }
    }

    public enum Kind
    {
        CRAFTING,
        ARCANE,
        INFUSION,
        CRUCIBLE
    }

    public record Ingredient(List<Key> alternatives, boolean chooseFirstWithAspects)
    {
        public Ingredient
        {
            alternatives = List.copyOf(alternatives);
        }

        public static Ingredient direct(Key key)
        {
            return new Ingredient(List.of(key), false);
        }
    }

    public record Recipe(Kind kind, Key output, int outputCount, List<Ingredient> ingredients, Map<String, Integer> cost)
    {
        public Recipe
        {
            // A count of zero is accepted, and only negative counts are rejected.
            if(outputCount < 0)
                throw new IllegalArgumentException("Recipe output count cannot be negative");
            ingredients = List.copyOf(ingredients);
            cost = quantities(cost);
        }
    }

    /**
     * The LinkedHashMap copy keeps insertion order. The unmodifiable wrapper blocks writes through
     * the record.
     */
    private static Map<String, Integer> quantities(Map<String, Integer> values)
    {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }
}
