// Stand-in for Forge's net.minecraftforge.items.ItemHandlerHelper: only what this mod calls, with plain bodies.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.m_41619_()) return stack;
        for (int i = 0; i < dest.getSlots(); i++) { stack = dest.insertItem(i, stack, simulate); if (stack.m_41619_()) return ItemStack.f_41583_; }
        return stack;
    }
    public static boolean canItemStacksStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_() || a.m_41720_() != b.m_41720_()) return false;
        // Forge also requires compatible capabilities here; this stub skips that check, so
        // capability differences never block stacking.
        return ItemStack.m_150942_(a, b);
    }
    public static ItemStack copyStackWithSize(ItemStack itemStack, int size) { if (size == 0) return ItemStack.f_41583_; ItemStack copy = itemStack.m_41777_(); copy.m_41764_(size); return copy; }
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.m_41619_()) return stack;
        if (!stack.m_41753_()) return insertItem(inventory, stack, simulate);
        int sizeInventory = inventory.getSlots();
        for (int i = 0; i < sizeInventory; i++) {
            ItemStack slot = inventory.getStackInSlot(i);
            if (canItemStacksStack(slot, stack)) { stack = inventory.insertItem(i, stack, simulate); if (stack.m_41619_()) break; }
        }
        if (!stack.m_41619_()) for (int i = 0; i < sizeInventory; i++) if (inventory.getStackInSlot(i).m_41619_()) { stack = inventory.insertItem(i, stack, simulate); if (stack.m_41619_()) break; }
        return stack;
    }
}
