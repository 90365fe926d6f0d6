// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import javax.annotation.Nullable;
import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeSerializer<T extends Recipe<?>> {
    // The game's serializers that the mod's data files name ("type") are registered under their ids when the game boots (Bootstrap).
    RecipeSerializer<ShapedRecipe> f_44076_ = registered("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> f_44077_ = registered("crafting_shapeless", new ShapelessRecipe.Serializer());
    RecipeSerializer<SmeltingRecipe> f_44091_ = registered("smelting", new SmeltingRecipe.Serializer());
    T m_6729_(ResourceLocation id, JsonObject json);
    @Nullable T m_8005_(ResourceLocation id, FriendlyByteBuf buf);
    void m_6178_(FriendlyByteBuf buf, T recipe);
    private static <S extends RecipeSerializer<?>> S registered(String id, S serializer) { ForgeRegistries.RECIPE_SERIALIZERS.register(id, serializer); return serializer; }
}
