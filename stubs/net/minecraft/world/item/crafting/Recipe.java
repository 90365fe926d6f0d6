// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean m_5818_(C container, Level level);
    ItemStack m_5874_(C container, RegistryAccess registries);
    boolean m_8004_(int width, int height);
    ItemStack m_8043_(RegistryAccess registries);
    default NonNullList<ItemStack> m_7457_(C container) { NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_); for (int i = 0; i < out.size(); i++) { ItemStack s = container.m_8020_(i); if (s.hasCraftingRemainingItem()) out.set(i, s.getCraftingRemainingItem()); } return out; }
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); }
    default boolean m_5598_() { return false; }
    default boolean m_142505_() { return true; }
    default String m_6076_() { return ""; }
    ResourceLocation m_6423_();
    RecipeSerializer<?> m_7707_();
    RecipeType<?> m_6671_();
}
