// Stand-in for Minecraft's net.minecraft.world.level.block.EntityBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /**
     * Abstract in Minecraft; here it defers to newBlockEntity, which gives null unless overridden.
     */
    default BlockEntity m_142194_(BlockPos pos, BlockState state) { return newBlockEntity(pos, state); }
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { return getTicker(level, state, type); }
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) { return null; }
}
