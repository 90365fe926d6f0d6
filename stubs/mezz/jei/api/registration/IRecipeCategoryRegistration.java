// Stand-in for JEI's mezz.jei.api.registration.IRecipeCategoryRegistration: only what this mod calls, with plain bodies.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... recipeCategories);
    IJeiHelpers getJeiHelpers();
}
