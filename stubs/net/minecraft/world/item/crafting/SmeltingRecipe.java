// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(ResourceLocation id, String group, Ingredient ingredient, ItemStack result, float experience, int cookingTime) { super(RecipeType.f_44108_, id, group, ingredient, result, experience, cookingTime); }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44091_; }

    // The file's ingredient, result (an item id, or an item with a count), experience and cooking time (200 ticks unless given).
    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        public SmeltingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonElement result = json.get("result");
            ItemStack stack = result.isJsonObject() ? ShapedRecipe.m_151274_(result.getAsJsonObject()) : new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(result.getAsString())));
            return new SmeltingRecipe(id, GsonHelper.m_13851_(json, "group", ""), Ingredient.m_43917_(json.get("ingredient")), stack, GsonHelper.m_13820_(json, "experience", 0.0F), GsonHelper.m_13824_(json, "cookingtime", 200));
        }
        /**
         * This returns null, and m_6178_ writes nothing. Minecraft's cooking serializer reads and
         * writes the group, category, ingredient, result, experience and cooking time.
         */
        public SmeltingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return null; }
        public void m_6178_(FriendlyByteBuf buf, SmeltingRecipe recipe) { }
    }
}
