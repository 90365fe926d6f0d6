// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingContainer: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface CraftingContainer extends Container {
    int m_39347_();
    int m_39346_();
    List<ItemStack> m_280657_();
}
