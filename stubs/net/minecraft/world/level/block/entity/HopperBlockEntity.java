// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);

    private int cooldownTime = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58933_, pos, state); }

    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected Component m_6820_() { return Component.m_237115_("container.hopper"); }
    @Override protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) { return null; }

    public void m_59395_(int cooldown) { this.cooldownTime = cooldown; }
    /**
     * Only counts the cooldown down here; Minecraft also pulls and pushes items once it runs out.
     */
    public static void m_155573_(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) { hopper.cooldownTime--; }
}
