// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
