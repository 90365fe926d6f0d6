// Stand-in for Minecraft's net.minecraft.world.level.block.StemBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StemBlock extends BushBlock implements BonemealableBlock {
    public StemBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Always false, unlike Minecraft below max age.
     */
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return false; }
}
