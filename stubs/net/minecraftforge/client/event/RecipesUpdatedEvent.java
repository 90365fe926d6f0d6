// Stand-in for Forge's net.minecraftforge.client.event.RecipesUpdatedEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.eventbus.api.Event;

public class RecipesUpdatedEvent extends Event {
    private final RecipeManager recipeManager;
    public RecipesUpdatedEvent(RecipeManager recipeManager) { this.recipeManager = recipeManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
}
