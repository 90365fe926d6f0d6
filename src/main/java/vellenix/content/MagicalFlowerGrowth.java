/*
 * Makes 18 placement attempts at random offsets around an origin, placing the chosen plant only
 * where the target passes three level checks and the block below is one of three soils, and
 * returns how many placements succeeded.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Scatters magical plants around an origin during world generation. */
public class MagicalFlowerGrowth {
    private MagicalFlowerGrowth() {}

    public static int scatter(WorldGenLevel level, BlockPos origin, RandomSource random,
                              MagicalPlantBlock.Kind kind) {
        int placed = 0;
        for (int attempt = 0; attempt < 18; attempt++) {
            // Each offset is the difference of two draws with the same bound, so offsets are
            // symmetric around the origin and cluster near it.
            var position = origin.m_7918_(
                    random.m_188503_(8) - random.m_188503_(8),
                    random.m_188503_(4) - random.m_188503_(4),
                    random.m_188503_(8) - random.m_188503_(8));
            // Rejected positions still use up one of the 18 attempts.
            if (level.m_151570_(position) || !level.m_46805_(position)
                    || !level.m_46859_(position)) continue;
            BlockState soil = level.m_8055_(position.m_7495_());
            if ((soil.m_60713_(Blocks.f_50440_) || soil.m_60713_(Blocks.f_49992_)
                    || soil.m_60713_(Blocks.f_49993_))
                    && DecorationWrites.set(level, position, TCArcane.plant(kind).m_49966_(), 3)) {
                placed++;
            }
        }
        return placed;
    }
}
