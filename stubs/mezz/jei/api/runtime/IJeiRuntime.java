// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: only what this mod calls, with plain bodies.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
    IIngredientManager getIngredientManager();
    IIngredientFilter getIngredientFilter();
    IJeiHelpers getJeiHelpers();
}
