// Stand-in for Minecraft's net.minecraft.data.recipes.ShapedRecipeBuilder: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category; this.result = result.m_5456_(); this.count = count;
    }
    public static ShapedRecipeBuilder m_245327_(RecipeCategory category, ItemLike result) { return new ShapedRecipeBuilder(category, result, 1); }
    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count) { return new ShapedRecipeBuilder(category, result, count); }
    public ShapedRecipeBuilder m_206416_(Character symbol, TagKey<Item> tag) { return m_126124_(symbol, Ingredient.m_204132_(tag)); }
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) { return m_126124_(symbol, Ingredient.m_43929_(item)); }
    /**
     * This stub accepts a symbol defined twice and also accepts the space as a symbol, while
     * Minecraft throws on both.
     */
    public ShapedRecipeBuilder m_126124_(Character symbol, Ingredient ingredient) { key.put(symbol, ingredient); return this; }
    /**
     * This stub accepts rows of unequal width, while Minecraft throws on them.
     */
    public ShapedRecipeBuilder m_126130_(String pattern) { rows.add(pattern); return this; }
    @Override public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) { criteria.put(name, criterion); return this; }
    @Override public ShapedRecipeBuilder m_126145_(String group) { this.group = group; return this; }
    @Override public Item m_142372_() { return result; }
    /**
     * This stub runs no checks before writing. Minecraft throws when there is no pattern or no
     * unlock criterion, when a pattern symbol has no key, or when a key goes unused in the
     * pattern.
     */
    @Override public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        writer.accept(new FinishedRecipe() {
            public void m_7917_(JsonObject json) {
                json.addProperty("category", RecipeBuilder.craftingCategory(category));
                if (group != null) json.addProperty("group", group);
                JsonArray pattern = new JsonArray();
                rows.forEach(pattern::add);
                json.add("pattern", pattern);
                JsonObject keys = new JsonObject();
                key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredient.m_43942_()));
                json.add("key", keys);
                json.add("result", RecipeBuilder.result(result, count));
            }
            public ResourceLocation m_6445_() { return id; }
            public RecipeSerializer<?> m_6637_() { return RecipeSerializer.f_44076_; }
            public JsonObject m_5860_() { return RecipeBuilder.advancement(id, criteria); }
            public ResourceLocation m_6448_() { return RecipeBuilder.advancementId(id, category); }
        });
    }
}
