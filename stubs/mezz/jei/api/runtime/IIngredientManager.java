// Stand-in for JEI's mezz.jei.api.runtime.IIngredientManager: only what this mod calls, with plain bodies.
package mezz.jei.api.runtime;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientManager {
    <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType);
    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType);
    <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);
    <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);
}
