/*
 * Places a mana pod aged 2 to 6 and then runs one growth step through its block entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Places a mana pod in an open spot below the surface, shifting the column sideways when blocked. */
public class ManaPodFeature extends Feature<NoneFeatureConfiguration> {
    public ManaPodFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel world = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        int x = origin.m_123341_();
        int z = origin.m_123343_();
        ManaPodBlock block = TCArcane.MANA_POD.get();
        // y starts at least one above the minimum build height, and reaching the legacy surface
        // height or an unloaded chunk ends the search with false.
        for (int y = Math.max(world.m_141937_() + 1, origin.m_123342_());
                y < world.m_151558_() - 1; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!world.m_46805_(pos) || y >= LegacySurfaceHeight.at(world, x, z)) return false;
            if (world.m_46859_(pos) && world.m_46859_(pos.m_7495_())) {
                if (block.m_49966_().m_60710_(world, pos)) {
                    // Age is 2 plus 0 to 4, so a placed pod starts between 2 and 6, never 0, 1 or
                    // 7.
                    if (!DecorationWrites.set(world, pos, block.m_49966_()
                            .m_61124_(ManaPodBlock.AGE, 2 + random.m_188503_(5)), 2)) return false;
                    if (world.m_7702_(pos) instanceof ManaPodBlockEntity pod) pod.grow(world);
                    return true;
                }
            } else {
                // Each blocked step picks a column within 3 of the origin on each axis, not of the
                // previous column; an open spot where the pod cannot survive only moves up.
                x = origin.m_123341_() + random.m_188503_(4) - random.m_188503_(4);
                z = origin.m_123343_() + random.m_188503_(4) - random.m_188503_(4);
            }
        }
        return false;
    }
}
