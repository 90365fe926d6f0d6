// Stand-in for Minecraft's net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    @FunctionalInterface public interface Factory<T extends CraftingRecipe> { T m_247306_(ResourceLocation id, CraftingBookCategory category); }
    private final Factory<T> constructor;
    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }
    /**
     * The category is always MISC here. Minecraft reads it from the file or buffer, and its
     * m_6178_ writes it.
     */
    public T m_6729_(ResourceLocation id, JsonObject json) { return constructor.m_247306_(id, CraftingBookCategory.MISC); }
    public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return constructor.m_247306_(id, CraftingBookCategory.MISC); }
    public void m_6178_(FriendlyByteBuf buf, T recipe) { }
}
