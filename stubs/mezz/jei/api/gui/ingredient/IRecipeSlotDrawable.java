// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotDrawable: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotDrawable extends IRecipeSlotView {
}
