// Stand-in for Forge's net.minecraftforge.items.wrapper.RangedWrapper: only what this mod calls, with plain bodies.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class RangedWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable compose; private final int minSlot, maxSlot;
    public RangedWrapper(IItemHandlerModifiable compose, int minSlot, int maxSlotExclusive) { this.compose = compose; this.minSlot = minSlot; this.maxSlot = maxSlotExclusive; }
    @Override public int getSlots() { return maxSlot - minSlot; }
    @Override public ItemStack getStackInSlot(int slot) { return inRange(slot) ? compose.getStackInSlot(slot + minSlot) : ItemStack.f_41583_; }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return inRange(slot) ? compose.insertItem(slot + minSlot, stack, simulate) : stack; }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return inRange(slot) ? compose.extractItem(slot + minSlot, amount, simulate) : ItemStack.f_41583_; }
    @Override public void setStackInSlot(int slot, ItemStack stack) { if (inRange(slot)) compose.setStackInSlot(slot + minSlot, stack); }
    @Override public int getSlotLimit(int slot) { return inRange(slot) ? compose.getSlotLimit(slot + minSlot) : 0; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return inRange(slot) && compose.isItemValid(slot + minSlot, stack); }
    /**
     * Also rejects negative slots, unlike Forge, whose check tests only the upper bound and so
     * passes a negative slot through.
     */
    private boolean inRange(int slot) { return slot >= 0 && slot < maxSlot - minSlot; }
}
