/*
 * Places lily pads in six patches per chunk. Each patch picks a random column offset by 8 blocks
 * and a random height, then walks down through empty space to find an anchor. Ten tries are then
 * scattered around the anchor, and a lily pad is written only where the spot is empty and the
 * block beneath is the required block holding a fluid source.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ForestLilyFeature extends Feature<NoneFeatureConfiguration> {
    public ForestLilyFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for (int patch = 0; patch < 6; patch++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            int top = LegacySurfaceHeight.at(level, x, z);
            int bottom = top > 0 ? 0 : level.m_141937_();
            // The height is drawn from [bottom, bottom + 2 × (top − bottom)), at least one value
            // wide.
            BlockPos anchor = new BlockPos(x, bottom + random.m_188503_(Math.max(1, (top - bottom) * 2)), z);
            // Moves the anchor down while the block below passes both checks, stopping at bottom.
            while (anchor.m_123342_() > bottom && level.m_46805_(anchor.m_7495_()) && level.m_46859_(anchor.m_7495_())) {
                anchor = anchor.m_7495_();
            }
            for (int attempt = 0; attempt < 10; attempt++) {
                // Each difference of two draws of 0 to 7 gives −7 to 7, peaked at 0; the vertical
                // spread is −3 to 3.
                BlockPos position = anchor.m_7918_(random.m_188503_(8) - random.m_188503_(8),
                    random.m_188503_(4) - random.m_188503_(4), random.m_188503_(8) - random.m_188503_(8));
                // The first check skips positions outside the level's build height before any
                // block is read.
                if (!level.m_151570_(position) && level.m_46805_(position) && level.m_46859_(position)
                    && level.m_8055_(position.m_7495_()).m_60713_(Blocks.f_49990_)
                    && level.m_6425_(position.m_7495_()).m_76170_()) {
                    // Writes through DecorationWrites with flag 2, and any successful write marks
                    // the feature as placed.
                    placed |= DecorationWrites.set(level, position, Blocks.f_50196_.m_49966_(), 2);
                }
            }
        }
        return placed;
    }
}
