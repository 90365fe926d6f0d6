/*
 * Picks the recipe's input slots whose slot name starts with "items/", keeping JEI's slot order; a
 * slot with no name counts as an empty name and is left out.
 */
package vellenix.compat.jei;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;

public class ArcaneTransferSlots {
    public static List<IRecipeSlotView> items(IRecipeSlotsView slots) {
        return slots.getSlotViews().stream()
                .filter(slot -> slot.getRole() == RecipeIngredientRole.INPUT
                        && slot.getSlotName().orElse("").startsWith("items/"))
                .toList();
    }
}
