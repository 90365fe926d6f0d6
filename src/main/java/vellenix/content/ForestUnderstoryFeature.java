/*
 * Places four patches per chunk, each anchored at the column's surface height and using a single
 * two-block plant. Each patch makes 16 tries. A try needs two empty blocks with grass below, and
 * the upper spot must be allowed by DecorationWrites. The lower half is written before the upper
 * half.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Ground cover under the forest canopy: tall grass and large ferns on grass, four patches a chunk. */
public class ForestUnderstoryFeature extends Feature<NoneFeatureConfiguration> {
    public ForestUnderstoryFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for (int patch = 0; patch < 4; patch++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            BlockPos anchor = new BlockPos(x, LegacySurfaceHeight.at(level, x, z), z);
            // One patch in three uses the first block and the rest use the second, and the whole
            // patch shares that one choice.
            BlockState plant = (random.m_188503_(3) == 0 ? Blocks.f_50360_ : Blocks.f_50359_).m_49966_();
            for (int attempt = 0; attempt < 16; attempt++) {
                // Offsets run from -7 to 7 horizontally and from -3 to 3 vertically.
                BlockPos pos = anchor.m_7918_(random.m_188503_(8) - random.m_188503_(8),
                        random.m_188503_(4) - random.m_188503_(4), random.m_188503_(8) - random.m_188503_(8));
                if (!level.m_46805_(pos) || !level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())
                        || !level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_)
                        || !DecorationWrites.allowed(level, pos.m_7494_()))
                    continue;
                // Because of &&, the upper half is written only if the lower write succeeded. If
                // the upper write then fails, the lower half is left standing and placed stays
                // false for this try.
                placed |= DecorationWrites.set(level, pos, plant, 2)
                        && DecorationWrites.set(level, pos.m_7494_(), plant.m_61124_(DoublePlantBlock.f_52858_,
                        DoubleBlockHalf.UPPER), 2);
            }
        }
        return placed;
    }
}
