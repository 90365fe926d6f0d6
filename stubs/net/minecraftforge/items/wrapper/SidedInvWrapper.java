// Stand-in for Forge's net.minecraftforge.items.wrapper.SidedInvWrapper: only what this mod calls, with plain bodies.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class SidedInvWrapper implements IItemHandlerModifiable {
    protected final WorldlyContainer inv;
    protected final Direction side;
    private final InvWrapper plain;
    public SidedInvWrapper(WorldlyContainer inv, Direction side) { this.inv = inv; this.side = side; this.plain = new InvWrapper(inv); }
    private int slotFor(int slot) { int[] slots = inv.m_7071_(side); return slot >= 0 && slot < slots.length ? slots[slot] : -1; }
    @Override public int getSlots() { return inv.m_7071_(side).length; }
    @Override public ItemStack getStackInSlot(int slot) { int i = slotFor(slot); return i == -1 ? ItemStack.f_41583_ : inv.m_8020_(i); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int i = slotFor(slot);
        if (i == -1 || stack.m_41619_() || !inv.m_7155_(i, stack, side)) return stack;
        return plain.insertItem(i, stack, simulate);
    }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int i = slotFor(slot);
        if (i == -1 || amount == 0) return ItemStack.f_41583_;
        ItemStack inSlot = inv.m_8020_(i);
        if (inSlot.m_41619_() || !inv.m_7157_(i, inSlot, side)) return ItemStack.f_41583_;
        return plain.extractItem(i, amount, simulate);
    }
    @Override public void setStackInSlot(int slot, ItemStack stack) { int i = slotFor(slot); if (i != -1) inv.m_6836_(i, stack); }
    @Override public int getSlotLimit(int slot) { return inv.m_6893_(); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { int i = slotFor(slot); return i != -1 && inv.m_7013_(i, stack); }
}
