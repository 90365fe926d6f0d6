// Stand-in for Minecraft's net.minecraft.data.recipes.SimpleCookingRecipeBuilder: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class SimpleCookingRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    private SimpleCookingRecipeBuilder(RecipeCategory category, ItemLike result, Ingredient ingredient, float experience, int cookingTime) {
        this.category = category; this.result = result.m_5456_(); this.ingredient = ingredient; this.experience = experience; this.cookingTime = cookingTime;
    }
    public static SimpleCookingRecipeBuilder m_246179_(Ingredient ingredient, RecipeCategory category, ItemLike result, float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder(category, result, ingredient, experience, cookingTime);
    }
    @Override public SimpleCookingRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) { criteria.put(name, criterion); return this; }
    @Override public SimpleCookingRecipeBuilder m_126145_(String group) { this.group = group; return this; }
    @Override public Item m_142372_() { return result; }
    // A smelting recipe; its book category follows from the result (food, blocks or misc).
    @Override public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        // This stub writes the recipe even when it has no unlock criteria, while Minecraft throws
        // in that case.
        writer.accept(new FinishedRecipe() {
            public void m_7917_(JsonObject json) {
                json.addProperty("category", result.m_41472_() ? "food" : result instanceof BlockItem ? "blocks" : "misc");
                if (group != null) json.addProperty("group", group);
                json.add("ingredient", ingredient.m_43942_());
                json.addProperty("result", ForgeRegistries.ITEMS.getKey(result).toString());
                json.addProperty("experience", experience);
                json.addProperty("cookingtime", cookingTime);
            }
            public ResourceLocation m_6445_() { return id; }
            public RecipeSerializer<?> m_6637_() { return RecipeSerializer.f_44091_; }
            public JsonObject m_5860_() { return RecipeBuilder.advancement(id, criteria); }
            public ResourceLocation m_6448_() { return RecipeBuilder.advancementId(id, category); }
        });
    }
}
