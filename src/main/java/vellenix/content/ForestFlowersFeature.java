/*
 * Scatters flowers and grass in 22 tries per chunk at random columns offset by 8 blocks. The first
 * 10 tries place a random forest flower and the remaining 12 place grass, a quarter of them with
 * the alternate flag.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ForestFlowersFeature extends Feature<NoneFeatureConfiguration> {
    public ForestFlowersFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for (int attempt = 0; attempt < 22; attempt++) {
            // The +8 offset spreads columns from chunk minimum +8 to +23, reaching into the
            // neighbouring chunk.
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            int top = LegacySurfaceHeight.at(level, x, z);
            // Heights start at 0 when the surface is positive, and otherwise at the level's
            // minimum height.
            int bottom = top > 0 ? 0 : level.m_141937_();
            // With top 70 and bottom 0, flower heights fall in [0, 102) and grass heights in [0,
            // 140); Math.max keeps the random bound at least 1 when top equals bottom.
            int range = attempt < 10 ? top + 32 - bottom : (top - bottom) * 2;
            int y = bottom + random.m_188503_(Math.max(1, range));
            BlockPos position = new BlockPos(x, y, z);
            if (attempt < 10) {
                placed |= LegacyForestPlants.flowers(level, position, random, LegacyForestPlants.forestFlower(random));
            } else {
                placed |= LegacyForestPlants.grass(level, position, random, random.m_188503_(4) == 0);
            }
        }
        return placed;
    }
}
