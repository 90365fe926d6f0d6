// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();
    boolean isEmpty();
    RecipeIngredientRole getRole();
    Optional<String> getSlotName();
}
