// Stand-in for JEI's mezz.jei.api.recipe.IRecipeCategoriesLookup: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

import java.util.stream.Stream;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoriesLookup {
    Stream<IRecipeCategory<?>> get();
}
