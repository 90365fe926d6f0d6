// Stand-in for Minecraft's net.minecraft.world.level.block.SimpleWaterloggedBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public interface SimpleWaterloggedBlock extends BucketPickup, LiquidBlockContainer {
    /**
     * The fluid is ignored here, unlike Minecraft, which accepts only water.
     */
    @Override default boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) { return state.m_61138_(BlockStateProperties.f_61362_) && !state.m_61143_(BlockStateProperties.f_61362_); }
    @Override default boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        if (!m_6044_(level, pos, state, null)) return false;
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61362_, true), 3);
        return true;
    }
    /**
     * Always empty here; Minecraft drains a waterlogged block and returns a water bucket.
     */
    @Override default ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) { return ItemStack.f_41583_; }
}
