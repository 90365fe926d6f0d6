// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColor: only what this mod calls, with plain bodies.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int m_92671_(ItemStack stack, int tintIndex);
}
