/*
 * Rolls for a brown patch and then for a red patch, and both can land in one chunk. Each patch
 * makes 64 tries around a random anchor and places the mushroom wherever the spot is empty and the
 * mushroom can survive. With restrictToTaint set, it also requires the tainted land biome.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Patches of small brown (one chunk in four) and red (one in eight) mushrooms. */
public class ForestSmallMushroomsFeature extends Feature<NoneFeatureConfiguration> {
    public ForestSmallMushroomsFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.m_225041_();
        boolean placed = false;
        // These two rolls and every roll inside patch draw from the same context random, so the
        // result of the brown roll shifts what the red one sees.
        if (random.m_188503_(4) == 0) placed |= patch(context, false, false);
        if (random.m_188503_(8) == 0) placed |= patch(context, true, false);
        return placed;
    }

    /**
     * 64 tries around one anchor; a mushroom goes into air where it can survive, and only inside
     * tainted land when restrictToTaint is set.
     */
    public static boolean patch(FeaturePlaceContext<NoneFeatureConfiguration> context, boolean red, boolean restrictToTaint) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        BlockState mushroom = (red ? Blocks.f_50073_ : Blocks.f_50072_).m_49966_();
        int x = chunk.m_45604_() + 8 + random.m_188503_(16);
        int z = chunk.m_45605_() + 8 + random.m_188503_(16);
        int top = LegacySurfaceHeight.at(level, x, z);
        int bottom = top > 0 ? 0 : level.m_141937_();
        // The anchor y comes from the same rule as the reeds. For example, a surface at 70 gives a
        // y from 0 to 139, or a y starting at the level's minimum when the top is 0 or below.
        BlockPos anchor = new BlockPos(x, bottom + random.m_188503_(Math.max(1, (top - bottom) * 2)), z);
        boolean placed = false;
        for (int attempt = 0; attempt < 64; attempt++) {
            // Horizontal offsets run from -7 to 7 and vertical ones from -3 to 3, each favouring
            // the anchor.
            BlockPos pos = anchor.m_7918_(random.m_188503_(8) - random.m_188503_(8),
                    random.m_188503_(4) - random.m_188503_(4), random.m_188503_(8) - random.m_188503_(8));
            // Positions outside the build height are skipped before any block is read.
            if (level.m_151570_(pos) || !level.m_46805_(pos) || !level.m_46859_(pos) || !mushroom.m_60710_(level, pos))
                continue;
            // The biome test runs last, after the cheaper block checks have already passed.
            if (restrictToTaint && !level.m_204166_(pos).m_203565_(TCBiomes.TAINTED_LAND)) continue;
            placed |= DecorationWrites.set(level, pos, mushroom, 2);
        }
        return placed;
    }
}
