/*
 * Plain plank block built with m_60913_(2.5F, 6) and wood sound. Flammability 20 and fire spread
 * speed 5 are constants that do not depend on state, position or side.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public class MagicalPlanksBlock extends Block {
    public MagicalPlanksBlock() {
        super(Properties.m_284310_().m_60913_(2.5F, 6).m_60918_(SoundType.f_56736_));
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 20;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 5;
    }
}
