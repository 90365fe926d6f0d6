// Stand-in for Forge's net.minecraftforge.items.IItemHandlerModifiable: only what this mod calls, with plain bodies.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
