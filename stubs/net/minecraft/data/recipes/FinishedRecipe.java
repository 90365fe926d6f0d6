// Stand-in for Minecraft's net.minecraft.data.recipes.FinishedRecipe: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;

public interface FinishedRecipe {
    void m_7917_(JsonObject json);
    ResourceLocation m_6445_();
    RecipeSerializer<?> m_6637_();
    JsonObject m_5860_();
    ResourceLocation m_6448_();
}
