// Stand-in for JEI's mezz.jei.api.recipe.IRecipeManager: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
    IRecipeCategoriesLookup createRecipeCategoryLookup();
    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);
    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> recipeCategory, T recipe, IFocusGroup focusGroup);
}
