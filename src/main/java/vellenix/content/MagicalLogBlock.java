/*
 * Rotatable log block with hardness 2.5 and wood sound, where the node flag only changes m_60953_
 * from 0 to 7. Its flammability and fire spread speed are both fixed at 5 for every state,
 * position and side.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public class MagicalLogBlock extends RotatedPillarBlock {
    public MagicalLogBlock(boolean node) {
        super(Properties.m_284310_().m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60953_(s -> node ? 7 : 0));
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 5;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 5;
    }
}
