// Stand-in for JEI's mezz.jei.api.gui.widgets.IRecipeExtrasBuilder: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.widgets;

import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;

public interface IRecipeExtrasBuilder {
    IRecipeSlotDrawablesView getRecipeSlots();
    IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows);
}
