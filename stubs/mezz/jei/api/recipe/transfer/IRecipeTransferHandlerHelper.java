// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe.transfer;

import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferHandlerHelper {
    <C extends AbstractContainerMenu, R> IRecipeTransferHandler<C, R> createUnregisteredRecipeTransferHandler(IRecipeTransferInfo<C, R> recipeTransferInfo);
    IRecipeSlotsView createRecipeSlotsView(List<IRecipeSlotView> slotViews);
}
