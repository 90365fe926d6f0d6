// Stand-in for Forge's net.minecraftforge.items.SlotItemHandler: only what this mod calls, with plain bodies.
package net.minecraftforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;

/**
 * Pickup uses the inherited Slot rule; Forge allows it only if a simulated one-item extract gives
 * something.
 */
public class SlotItemHandler extends Slot {
    private static final Container EMPTY = new SimpleContainer(0);
    private final IItemHandler itemHandler;
    private final int index;
    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) { super(EMPTY, index, xPosition, yPosition); this.itemHandler = itemHandler; this.index = index; }
    @Override public boolean m_5857_(ItemStack stack) { return !stack.m_41619_() && itemHandler.isItemValid(index, stack); }
    @Override public ItemStack m_7993_() { return itemHandler.getStackInSlot(index); }
    @Override public void m_5852_(ItemStack stack) { ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack); m_6654_(); }
    @Override public int m_6641_() { return itemHandler.getSlotLimit(index); }
    @Override public ItemStack m_6201_(int amount) { return itemHandler.extractItem(index, amount, false); }
}
