// Stand-in for Minecraft's net.minecraft.client.color.item.ItemColors: only what this mod calls, with plain bodies.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

public class ItemColors {
    /**
     * Always -1 here; Minecraft uses registered tints.
     */
    public int m_92676_(ItemStack stack, int tintIndex) { return -1; }
}
