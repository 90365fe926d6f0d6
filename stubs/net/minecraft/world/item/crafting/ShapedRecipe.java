// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    final int width;
    final int height;
    final NonNullList<Ingredient> recipeItems;
    final ItemStack result;
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;
    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> items, ItemStack result, boolean showNotification) { this.id = id; this.group = group; this.category = category; this.width = width; this.height = height; this.recipeItems = items; this.result = result; this.showNotification = showNotification; }
    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height, NonNullList<Ingredient> items, ItemStack result) { this(id, group, category, width, height, items, result, true); }
    public ResourceLocation m_6423_() { return id; }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.f_44076_; }
    public String m_6076_() { return group; }
    public CraftingBookCategory m_245232_() { return category; }
    public ItemStack m_8043_(RegistryAccess registries) { return result; }
    public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    public boolean m_142505_() { return showNotification; }
    public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    public boolean m_5818_(Container container, Level level) { if (!(container instanceof CraftingContainer grid)) return false; for (int dx = 0; dx <= grid.m_39347_() - width; dx++) for (int dy = 0; dy <= grid.m_39346_() - height; dy++) if (matches(grid, dx, dy, true) || matches(grid, dx, dy, false)) return true; return false; }
    private boolean matches(CraftingContainer grid, int ox, int oy, boolean mirror) { for (int x = 0; x < grid.m_39347_(); x++) for (int y = 0; y < grid.m_39346_(); y++) { int rx = x - ox, ry = y - oy; Ingredient ing = Ingredient.f_43901_; if (rx >= 0 && ry >= 0 && rx < width && ry < height) ing = recipeItems.get(mirror ? width - rx - 1 + ry * width : rx + ry * width); if (!ing.test(grid.m_8020_(x + y * grid.m_39347_()))) return false; } return true; }
    public ItemStack m_5874_(Container container, RegistryAccess registries) { return result.m_41777_(); }
    public int m_44220_() { return width; }
    /**
     * Here an unknown item id gives an empty stack, and any count is kept as written. Minecraft
     * throws for an unknown or air item and for a count below 1.
     */
    public static ItemStack m_151274_(JsonObject json) { Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(json.get("item").getAsString())); int count = json.has("count") ? json.get("count").getAsInt() : 1; return item == null ? ItemStack.f_41583_ : new ItemStack(item, count); }
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        // The pattern's rows, each symbol an ingredient of the key (a space is an empty slot).
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : GsonHelper.m_13930_(json, "key").entrySet()) key.put(entry.getKey(), Ingredient.m_43917_(entry.getValue()));
            // Minecraft rejects a key that defines " ", a symbol that is not one character, or a
            // symbol the pattern never uses. This stub accepts all three.
            key.put(" ", Ingredient.f_43901_);
            JsonArray pattern = GsonHelper.m_13933_(json, "pattern");
            // Minecraft also rejects an empty pattern or one with more than 3 rows or columns, and
            // it trims blank outer rows and columns. This stub does neither.
            int height = pattern.size(), width = height == 0 ? 0 : pattern.get(0).getAsString().length();
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                if (row.length() != width) throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
                for (int x = 0; x < width; x++) {
                    Ingredient ingredient = key.get(row.substring(x, x + 1));
                    if (ingredient == null) throw new JsonSyntaxException("Pattern references symbol '" + row.charAt(x) + "' but it's not defined in the key");
                    items.set(x + width * y, ingredient);
                }
            }
            // The category is always MISC and show_notification is always true here, while
            // Minecraft reads both from the file.
            return new ShapedRecipe(id, json.has("group") ? json.get("group").getAsString() : "", CraftingBookCategory.MISC, width, height, items, m_151274_(json.getAsJsonObject("result")));
        }
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int width = buf.m_130242_(), height = buf.m_130242_();
            String group = buf.m_130277_();
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.fromNetwork(buf));
            ItemStack result = buf.m_130267_();
            return new ShapedRecipe(id, group, CraftingBookCategory.MISC, width, height, items, result, buf.readBoolean());
        }
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            buf.m_130130_(recipe.width); buf.m_130130_(recipe.height); buf.m_130070_(recipe.group);
            for (Ingredient ingredient : recipe.recipeItems) ingredient.toNetwork(buf);
            buf.m_130055_(recipe.result); buf.writeBoolean(recipe.showNotification);
        }
    }
}
