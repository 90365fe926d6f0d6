/*
 * Grows a small tree of random height into a world-generation level. It checks the build limits,
 * the surrounding box and a tapering clearance volume, then prepares the soil, lays four canopy
 * layers and finally fills the trunk column. A failed check returns false before any block is
 * written.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

class LegacySmallOak {
    private LegacySmallOak() {}

    static boolean grow(WorldGenLevel level, BlockPos base, RandomSource random) {
        // For a roll below 3 this gives heights 4 to 6.
        int height = 4 + random.m_188503_(3);
        if (base.m_123342_() <= level.m_141937_() || base.m_123342_() + height + 1 >= level.m_151558_()
                || !level.m_46832_(base.m_7918_(-2, -1, -2), base.m_7918_(2, height + 1, 2))) return false;
        for (int y = 0; y <= height + 1; y++) {
            // Clearance is the base cell alone, a 3×3 square in the middle and a 5×5 square for
            // the top three layers; at height 5 the radius is 0 at y 0, 1 at y 1 to 3 and 2 at y 4
            // to 6.
            int radius = y == 0 ? 0 : (y >= height - 1 ? 2 : 1);
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                BlockState state = level.m_8055_(base.m_7918_(x, y, z));
                if (!(state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50440_)
                        || state.m_60713_(Blocks.f_50493_) || state.m_204336_(BlockTags.f_13106_)
                        || state.m_60713_(Blocks.f_50746_) || state.m_60713_(Blocks.f_50191_))) return false;
            }
        }
        BlockState soil = level.m_8055_(base.m_7495_());
        if (!soil.canSustainPlant(level, base.m_7495_(), Direction.UP, (IPlantable) Blocks.f_50746_)) return false;
        // These two soil blocks are replaced with Blocks.f_50493_ before anything grows on them.
        if (soil.m_60713_(Blocks.f_50440_) || soil.m_60713_(Blocks.f_50093_))
            level.m_7731_(base.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
        for (int y = height - 3; y <= height; y++) {
            // Java division truncates toward zero, so relative -3 and -2 give radius 2 and
            // relative -1 and 0 give radius 1: the lower two canopy layers are 5×5 and the upper
            // two 3×3.
            int relative = y - height, radius = 1 - relative / 2;
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                // Corner cells are dropped at random, and always on the top layer.
                if (Math.abs(x) == radius && Math.abs(z) == radius && (random.m_188503_(2) == 0 || relative == 0)) continue;
                BlockPos pos = base.m_7918_(x, y, z);
                if (!level.m_8055_(pos).m_60804_(level, pos)) level.m_7731_(pos, Blocks.f_50050_.m_49966_(), 2);
            }
        }
        for (int y = 0; y < height; y++) {
            BlockPos pos = base.m_6630_(y);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50191_))
                level.m_7731_(pos, Blocks.f_49999_.m_49966_(), 2);
        }
        return true;
    }
}
