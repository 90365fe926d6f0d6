// Stand-in for JEI's mezz.jei.api.gui.IRecipeLayoutDrawable: only what this mod calls, with plain bodies.
package mezz.jei.api.gui;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

public interface IRecipeLayoutDrawable<R> {
    IRecipeSlotsView getRecipeSlotsView();
}
