// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    /**
     * Unlike Minecraft, this creates the type without registering it.
     */
    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) { return new RecipeType<T>() { public String toString() { return id; } }; }
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation name) { String id = name.toString(); return new RecipeType<T>() { public String toString() { return id; } }; }
}
