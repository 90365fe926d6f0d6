/*
 * Sapling for the two magical trees. Each random tick first drops the sapling if it can no longer
 * survive, then may grow it when the light above is high enough. growTree clears the spot, hands
 * off to SilverwoodGrowth or GreatwoodGrowth, and puts the sapling back if growth fails.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MagicalSaplingBlock extends BushBlock {
    private final boolean silver;

    public MagicalSaplingBlock(boolean silver) {
        super(Properties.m_284310_().m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_60977_().m_60953_(s -> silver ? 8 : 0));
        this.silver = silver;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 100;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter world, BlockPos pos, Direction dir) {
        return 60;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Survival needs m_45524_ of at least 8 or m_45527_ to be true, on top of BushBlock's own
        // check.
        return (level.m_45524_(pos, 0) >= 8 || level.m_45527_(pos)) && super.m_7898_(state, level, pos);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_49796_(1.6, 0, 1.6, 14.4, 12.8, 14.4);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.m_60710_(level, pos)) {
            level.m_46961_(pos, true);
            return;
        }

        // Growth needs m_46803_ of at least 9 at the block above, then a 1-in-50 roll for
        // silverwood or a 1-in-25 roll otherwise, so silverwood grows about half as often.
        if (level.m_46803_(pos.m_7494_()) >= 9 && random.m_188503_(silver ? 50 : 25) == 0)
            growTree(state, level, pos, random);
    }

    public boolean isSilverwood() {
        return silver;
    }

    @SuppressWarnings("deprecation")
    public void growTree(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7471_(pos, false);
        // Silverwood is grown with the arguments 7 and 5; greatwood uses its three-argument entry
        // point.
        var success = silver
                ? SilverwoodGrowth.grow(level, pos, random, 7, 5)
                : GreatwoodGrowth.grow(level, pos, random);
        // Clearing first and restoring on failure means a failed attempt leaves the original
        // sapling state in place, written with update flag 3.
        if (!success) level.m_7731_(pos, state, 3);
    }
}
