// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotDrawablesView {
    List<IRecipeSlotDrawable> getSlots();
}
