// Stand-in for Minecraft's net.minecraft.data.recipes.ShapelessRecipeBuilder: only what this mod calls, with plain bodies.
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

public class ShapelessRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category; this.result = result.m_5456_(); this.count = count;
    }
    public static ShapelessRecipeBuilder m_245498_(RecipeCategory category, ItemLike result) { return new ShapelessRecipeBuilder(category, result, 1); }
    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count) { return new ShapelessRecipeBuilder(category, result, count); }
    public ShapelessRecipeBuilder m_206419_(TagKey<Item> tag) { return m_126184_(Ingredient.m_204132_(tag)); }
    public ShapelessRecipeBuilder m_126209_(ItemLike item) { return m_126211_(item, 1); }
    public ShapelessRecipeBuilder m_126211_(ItemLike item, int quantity) {
        for (int i = 0; i < quantity; i++) m_126184_(Ingredient.m_43929_(item));
        return this;
    }
    public ShapelessRecipeBuilder m_126184_(Ingredient ingredient) { ingredients.add(ingredient); return this; }
    @Override public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) { criteria.put(name, criterion); return this; }
    @Override public ShapelessRecipeBuilder m_126145_(String group) { this.group = group; return this; }
    @Override public Item m_142372_() { return result; }
    /**
     * This stub writes the recipe even when it has no unlock criteria, while Minecraft throws in
     * that case.
     */
    @Override public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        writer.accept(new FinishedRecipe() {
            public void m_7917_(JsonObject json) {
                json.addProperty("category", RecipeBuilder.craftingCategory(category));
                if (group != null) json.addProperty("group", group);
                JsonArray inputs = new JsonArray();
                ingredients.forEach(ingredient -> inputs.add(ingredient.m_43942_()));
                json.add("ingredients", inputs);
                json.add("result", RecipeBuilder.result(result, count));
            }
            public ResourceLocation m_6445_() { return id; }
            public RecipeSerializer<?> m_6637_() { return RecipeSerializer.f_44077_; }
            public JsonObject m_5860_() { return RecipeBuilder.advancement(id, criteria); }
            public ResourceLocation m_6448_() { return RecipeBuilder.advancementId(id, category); }
        });
    }
}
