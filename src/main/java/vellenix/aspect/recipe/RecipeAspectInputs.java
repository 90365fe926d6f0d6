/*
 * Merges the outputs of several recipe scanners into one RecipeAspectData. Item properties are
 * combined by id, and a repeated id is accepted only when its properties are equal. Registrations
 * and recipes are concatenated in input order without de-duplication.
 */
package vellenix.aspect.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Conflict-checked merge for data produced by several recipe-format scanners. */
public class RecipeAspectInputs
{
    public static RecipeAspectData merge(List<RecipeAspectData> inputs)
    {
        LinkedHashMap<String, RecipeAspectData.ItemProperties> items = new LinkedHashMap<>();
        ArrayList<RecipeAspectData.Registration> registrations = new ArrayList<>();
        ArrayList<RecipeAspectData.Recipe> recipes = new ArrayList<>();
        for(RecipeAspectData input : inputs)
        {
            input.items().forEach((item, properties) -> {
                // putIfAbsent keeps the first entry and returns it, so an unequal later entry
                // throws and names the item.
                var old = items.putIfAbsent(item, properties);
                if(old != null && !old.equals(properties))
                    throw new IllegalArgumentException("Conflicting semantic item properties: " + item);
            });
            registrations.addAll(input.registrations());
            recipes.addAll(input.recipes());
        }
        // The constructor copies again, so the merged item map does not keep this insertion order.
        return new RecipeAspectData(items, registrations, recipes);
    }
}
