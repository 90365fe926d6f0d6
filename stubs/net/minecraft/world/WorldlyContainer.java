// Stand-in for Minecraft's net.minecraft.world.WorldlyContainer: only what this mod calls, with plain bodies.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public interface WorldlyContainer extends Container {
    int[] m_7071_(Direction side);
    boolean m_7155_(int slot, ItemStack stack, @Nullable Direction side);
    boolean m_7157_(int slot, ItemStack stack, Direction side);
}
