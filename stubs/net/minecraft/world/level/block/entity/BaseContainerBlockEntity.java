// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract Component m_6820_();
    protected abstract AbstractContainerMenu m_6555_(int containerId, Inventory inventory);

    @Override public Component m_5446_() { return m_6820_(); }
    /**
     * No lock check here; Minecraft returns null when the player cannot open a locked container.
     */
    @Override public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) { return m_6555_(containerId, inventory); }
}
