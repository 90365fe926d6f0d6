// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeBuilder: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeBuilder {
    RecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion);
    RecipeBuilder m_126145_(String group);
    Item m_142372_();
    void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id);
    default void m_176498_(Consumer<FinishedRecipe> writer) { m_126140_(writer, ForgeRegistries.ITEMS.getKey(m_142372_())); }
    /**
     * This stub accepts any id. Minecraft throws when the given id equals the default one, which
     * is the result item's id.
     */
    default void m_176500_(Consumer<FinishedRecipe> writer, String id) { m_126140_(writer, ResourceLocation.parse(id)); }

    // The file forms the builders share: a result stack, and the recipe's advancement (under recipes/<category>/), which
    // any of the builder's criteria or having the recipe unlocks and which rewards the recipe.
    static JsonObject result(Item item, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("item", ForgeRegistries.ITEMS.getKey(item).toString());
        if (count > 1) json.addProperty("count", count);
        return json;
    }
    // The crafting book's tab a recipe of this category shows in.
    static String craftingCategory(RecipeCategory category) {
        return switch (category) {
            case BUILDING_BLOCKS -> "building";
            case TOOLS, COMBAT -> "equipment";
            case REDSTONE -> "redstone";
            default -> "misc";
        };
    }
    static ResourceLocation advancementId(ResourceLocation id, RecipeCategory category) {
        return new ResourceLocation(id.m_135827_(), "recipes/" + category.m_247710_() + "/" + id.m_135815_());
    }
    static JsonObject advancement(ResourceLocation id, Map<String, CriterionTriggerInstance> criteria) {
        JsonObject all = new JsonObject();
        JsonArray any = new JsonArray();
        criteria.forEach((name, criterion) -> {
            JsonObject json = new JsonObject();
            json.addProperty("trigger", criterion.m_7294_().toString());
            json.add("conditions", criterion.m_7683_());
            all.add(name, json);
            any.add(name);
        });
        JsonObject recipe = new JsonObject();
        recipe.addProperty("recipe", id.toString());
        JsonObject unlocked = new JsonObject();
        unlocked.addProperty("trigger", "minecraft:recipe_unlocked");
        unlocked.add("conditions", recipe);
        all.add("has_the_recipe", unlocked);
        any.add("has_the_recipe");
        JsonArray requirements = new JsonArray();
        requirements.add(any);
        JsonArray recipes = new JsonArray();
        recipes.add(id.toString());
        JsonObject rewards = new JsonObject();
        rewards.add("recipes", recipes);
        JsonObject json = new JsonObject();
        json.addProperty("parent", "minecraft:recipes/root");
        json.add("criteria", all);
        json.add("requirements", requirements);
        json.add("rewards", rewards);
        return json;
    }
}
