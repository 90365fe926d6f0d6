// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import javax.annotation.Nullable;
import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> f_44076_ = new ShapedRecipe.Serializer();
    RecipeSerializer<ShapelessRecipe> f_44077_ = new ShapelessRecipe.Serializer();
    T m_6729_(ResourceLocation id, JsonObject json);
    @Nullable T m_8005_(ResourceLocation id, FriendlyByteBuf buf);
    void m_6178_(FriendlyByteBuf buf, T recipe);
}
