// Stand-in for Minecraft's net.minecraft.world.level.block.BushBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public class BushBlock extends Block implements IPlantable {
    public BushBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Any ground passes here; Minecraft's bush needs a dirt-tagged block or farmland below.
     */
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return m_6266_(level.m_8055_(pos.m_7495_()), level, pos.m_7495_()); }
    @Override public BlockState getPlant(BlockGetter level, BlockPos pos) { return m_49966_(); }
}
