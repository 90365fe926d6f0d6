// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
