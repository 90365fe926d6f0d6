// Stand-in for JEI's mezz.jei.api.registration.IModIngredientRegistration: only what this mod calls, with plain bodies.
package mezz.jei.api.registration;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> ingredientType, Collection<V> allIngredients, IIngredientHelper<V> ingredientHelper, IIngredientRenderer<V> ingredientRenderer);
}
