// Stand-in for JEI's mezz.jei.api.ingredients.subtypes.UidContext: only what this mod calls, with plain bodies.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient, Recipe
}
