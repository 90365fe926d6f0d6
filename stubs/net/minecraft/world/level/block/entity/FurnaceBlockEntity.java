// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FurnaceBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58917_, pos, state); }

    @Override protected Component m_6820_() { return Component.m_237115_("container.furnace"); }
    /**
     * Null here; Minecraft opens a furnace menu over the three slots.
     */
    @Override protected AbstractContainerMenu m_6555_(int containerId, Inventory inventory) { return null; }
}
