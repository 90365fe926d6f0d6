package vellenix.compat.jei;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;

import vellenix.network.InfusionPlacePacket;
import vellenix.network.TCNetwork;
import vellenix.research.BrowserRecipe;

/**
 * Transfers an infusion recipe from JEI by asking the server to place its first input, then closes the screen.
 */
public class InfusionInventoryTransfer implements IRecipeTransferHandler<InventoryMenu, BrowserRecipe> {

    @Override
    public Class<InventoryMenu> getContainerClass() {
        return InventoryMenu.class;
    }

    // The player inventory has no menu type of its own.
    @Override
    public Optional<MenuType<InventoryMenu>> getMenuType() {
        return Optional.empty();
    }

    @Override
    public RecipeType<BrowserRecipe> getRecipeType() {
        return ThaumcraftJei.TYPES.get("infusion");
    }

    @Override
    public IRecipeTransferError transferRecipe(InventoryMenu container, BrowserRecipe recipe, IRecipeSlotsView recipeSlots,
                                               Player player, boolean maxTransfer, boolean doTransfer) {
        if (doTransfer) {
            // Drop the trailing "/..." part of the recipe id to get the base infusion recipe id.
            int slash = recipe.id().lastIndexOf('/');
            // Example: "a:b/c/2" becomes "a:b/c"; an id with no slash is used whole.
            String base = slash < 0 ? recipe.id() : recipe.id().substring(0, slash);
            // Send the first alternative of the first input.
            if (!recipe.inputs().isEmpty() && !recipe.inputs().get(0).isEmpty()) {
                TCNetwork.CHANNEL.sendToServer(new InfusionPlacePacket(
                        ResourceLocation.parse(base), recipe.inputs().get(0).get(0)));
            }
            Minecraft.m_91087_().m_91152_(null);
        }
        // Returning null reports the transfer as allowed.
        return null;
    }
}
