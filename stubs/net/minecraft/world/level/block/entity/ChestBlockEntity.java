// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
    public ChestBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.f_58918_, pos, state); }

    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected Component m_6820_() { return Component.m_237115_("container.chest"); }
    /**
     * Null here; Minecraft opens a three-row chest menu over these slots.
     */
    @Override protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) { return null; }
}
