/*
 * Picks a random column in the chunk and, on a rare roll, queues an Eldritch Ring of random odd
 * size for surface generation rather than building it here.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import vellenix.config.TCConfig;

/// Sparse generator for simple Eldritch Rings.
public class EldritchRingFeature extends Feature<NoneFeatureConfiguration> {

    public EldritchRingFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only the dimension keyed Level.f_46428_, with a non-flat generator and a config that
        // enables structures, gets past this check.
        if (!context.m_159774_().m_6018_().m_46472_().equals(Level.f_46428_)
                || context.m_159775_() instanceof FlatLevelSource
                || !TCConfig.SERVER.generates(TCConfig.WorldFeature.STRUCTURES)) {
            return false;
        }

        RandomSource random = context.m_225041_();
        // (origin >> 4) * 16 snaps to the chunk's minimum corner before an offset from
        // m_188503_(16) is added.
        int x = (context.m_159777_().m_123341_() >> 4) * 16 + random.m_188503_(16);
        int z = (context.m_159777_().m_123343_() >> 4) * 16 + random.m_188503_(16);
        // A 1-in-150 roll is reserved and never places a ring.
        if (random.m_188503_(150) == 0 || random.m_188503_(66) != 0) {
            return false;
        }
        // Sizes are odd, from 11 to 21: a roll of 5 gives 11 + 10 = 21.
        int width = 11 + random.m_188503_(6) * 2;
        int depth = 11 + random.m_188503_(6) * 2;
        long seed = random.m_188505_();
        EldritchSurfaceGeneration.enqueue(context.m_159774_().m_6018_(), new BlockPos(x, 0, z), width, depth, seed);
        // true means the request was queued, not that any blocks were placed.
        return true;
    }
}
