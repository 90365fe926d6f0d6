// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapelessRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.JsonObject;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;
    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) { this.id = id; this.group = group; this.category = category; this.result = result; this.ingredients = ingredients; }
    public ResourceLocation m_6423_() { return id; }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44077_; }
    public String m_6076_() { return group; }
    public CraftingBookCategory m_245232_() { return category; }
    public ItemStack m_8043_(RegistryAccess registries) { return result; }
    public NonNullList<Ingredient> m_7527_() { return ingredients; }
    /**
     * Each stack takes the first remaining ingredient that accepts it. So ingredients [A or B, A]
     * with inputs A, B fail, because A uses up the first ingredient. Minecraft searches all
     * pairings and accepts this grid.
     */
    public boolean m_5818_(Container container, Level level) { List<ItemStack> inputs = new ArrayList<>(); for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) inputs.add(container.m_8020_(i)); if (inputs.size() != ingredients.size()) return false; List<Ingredient> left = new ArrayList<>(ingredients); for (ItemStack s : inputs) { boolean found = false; for (int j = 0; j < left.size(); j++) if (left.get(j).test(s)) { left.remove(j); found = true; break; } if (!found) return false; } return true; }
    public ItemStack m_5874_(Container container, RegistryAccess registries) { return result.m_41777_(); }
    public boolean m_8004_(int width, int height) { return width * height >= ingredients.size(); }
    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        /**
         * A missing or empty ingredients list is accepted here, and the category is always MISC.
         * Minecraft throws when there are no ingredients and reads the category from the file.
         */
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) { NonNullList<Ingredient> items = NonNullList.m_122779_(); if (json.has("ingredients")) for (var e : json.getAsJsonArray("ingredients")) items.add(Ingredient.m_43917_(e)); return new ShapelessRecipe(id, json.has("group") ? json.get("group").getAsString() : "", CraftingBookCategory.MISC, ShapedRecipe.m_151274_(json.getAsJsonObject("result")), items); }
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            String group = buf.m_130277_();
            NonNullList<Ingredient> items = NonNullList.m_122780_(buf.m_130242_(), Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.fromNetwork(buf));
            return new ShapelessRecipe(id, group, CraftingBookCategory.MISC, buf.m_130267_(), items);
        }
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.m_130070_(recipe.group); buf.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.toNetwork(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
