// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeBuilder: only what this mod calls, with plain bodies.
package net.minecraft.data.recipes;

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
    default void m_176500_(Consumer<FinishedRecipe> writer, String id) { m_126140_(writer, ResourceLocation.parse(id)); }
}
