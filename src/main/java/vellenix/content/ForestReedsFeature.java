/*
 * Scatters ten patches of cane per chunk, each with twenty tries around one random anchor. A try
 * succeeds only on an empty spot whose ground block has water on a horizontal side. Each stalk
 * grows upward until a block is not empty or cane cannot survive there.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Sugar cane clumps on banks next to water, ten patches a chunk. */
public class ForestReedsFeature extends Feature<NoneFeatureConfiguration> {
    public ForestReedsFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        BlockState cane = Blocks.f_50130_.m_49966_();
        boolean placed = false;
        for (int patch = 0; patch < 10; patch++) {
            // A roll below 16 plus 8 gives minX+8 to minX+23, so patches can reach into the
            // neighbouring chunk.
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            int top = LegacySurfaceHeight.at(level, x, z);
            // When the surface is above 0, the anchor y is rolled from 0 to 2*top-1. For example,
            // a top of 64 gives 0..127. Otherwise the roll starts at the level's minimum height,
            // and max(1, …) keeps the bound positive when top equals bottom.
            int bottom = top > 0 ? 0 : level.m_141937_();
            BlockPos anchor = new BlockPos(x, bottom + random.m_188503_(Math.max(1, (top - bottom) * 2)), z);
            for (int attempt = 0; attempt < 20; attempt++) {
                // Each offset is the difference of two rolls below 4, so it runs from -3 to 3 and
                // favours 0. The y stays on the anchor.
                BlockPos pos = anchor.m_7918_(random.m_188503_(4) - random.m_188503_(4), 0,
                        random.m_188503_(4) - random.m_188503_(4));
                if (!level.m_46805_(pos) || !level.m_46859_(pos) || !besideWater(level, pos.m_7495_())) continue;
                // The inner roll is 1 to 3, so the height is 2 to 4 and 2 is the most likely.
                int height = 2 + random.m_188503_(random.m_188503_(3) + 1);
                for (int y = 0; y < height; y++) {
                    BlockPos stalk = pos.m_6630_(y);
                    if (!level.m_46859_(stalk) || !cane.m_60710_(level, stalk)) break;
                    placed |= DecorationWrites.set(level, stalk, cane, 2);
                }
            }
        }
        return placed;
    }

    /**
     * Looks at the four horizontal neighbours of the ground block and stops at the first one whose
     * fluid carries the water tag.
     */
    private static boolean besideWater(WorldGenLevel level, BlockPos ground) {
        for (Direction side : Direction.Plane.HORIZONTAL)
            if (level.m_6425_(ground.m_121945_(side)).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }
}
