// Stand-in for Minecraft's net.minecraft.world.item.crafting.ArmorDyeRecipe: only what this mod calls, with plain bodies.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorDyeRecipe extends CustomRecipe {
    public ArmorDyeRecipe(ResourceLocation id, CraftingBookCategory category) { super(id, category); }
    public boolean m_5818_(Container container, Level level) { ItemStack armor = ItemStack.f_41583_; int dyes = 0; for (int i = 0; i < container.m_6643_(); i++) { ItemStack s = container.m_8020_(i); if (s.m_41619_()) continue; if (s.m_41720_() instanceof DyeableLeatherItem) { if (!armor.m_41619_()) return false; armor = s; } else if (s.m_41720_() instanceof DyeItem) dyes++; else return false; } return !armor.m_41619_() && dyes > 0; }
    public ItemStack m_5874_(Container container, RegistryAccess registries) { List<DyeItem> dyes = new ArrayList<>(); ItemStack armor = ItemStack.f_41583_; for (int i = 0; i < container.m_6643_(); i++) { ItemStack s = container.m_8020_(i); if (s.m_41619_()) continue; if (s.m_41720_() instanceof DyeableLeatherItem) { if (!armor.m_41619_()) return ItemStack.f_41583_; armor = s.m_41777_(); } else if (s.m_41720_() instanceof DyeItem d) dyes.add(d); else return ItemStack.f_41583_; } return armor.m_41619_() || dyes.isEmpty() ? ItemStack.f_41583_ : DyeableLeatherItem.m_41118_(armor, dyes); }
    public boolean m_8004_(int width, int height) { return width * height >= 2; }
    /**
     * Returns null here; Minecraft returns the armor-dye recipe serializer.
     */
    public RecipeSerializer<?> m_7707_() { return null; }
}
