// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingRecipe extends Recipe<Container> {
    default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }
    CraftingBookCategory m_245232_();
}
