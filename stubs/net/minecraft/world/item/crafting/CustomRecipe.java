// Stand-in for Minecraft's net.minecraft.world.item.crafting.CustomRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;
    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) { this.id = id; this.category = category; }
    public ResourceLocation m_6423_() { return id; }
    public boolean m_5598_() { return true; }
    public ItemStack m_8043_(RegistryAccess registries) { return ItemStack.f_41583_; }
    public CraftingBookCategory m_245232_() { return category; }
}
