// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
