/*
 * Tries 50 water and 20 lava springs in each chunk at random positions that favour low heights. A
 * source is placed only where stone lies above and below, the spot is air or stone, and the four
 * horizontal sides are exactly three stone and one empty. Every source placed gets a fluid tick
 * with no delay so it begins to spread.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The old cave springs: 50 water and 20 lava tries per chunk, each placing a source in a stone
 * wall with stone above and below, three stone sides and one open side.
 */
public class ForestSpringsFeature extends Feature<NoneFeatureConfiguration> {
    public ForestSpringsFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for (int i = 0; i < 50; i++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            // The inner roll runs 8 to 255, so y runs 0 to 254, with low values much more likely
            // than high ones.
            int y = random.m_188503_(random.m_188503_(248) + 8);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            placed |= spring(level, new BlockPos(x, y, z), Blocks.f_49990_.m_49966_());
        }
        // Lava is weighted towards the bottom by three nested rolls.
        for (int i = 0; i < 20; i++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            // With three nested rolls the bound itself leans low, so lava clusters near the bottom
            // far more than water does.
            int y = random.m_188503_(random.m_188503_(random.m_188503_(240) + 8) + 8);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            placed |= spring(level, new BlockPos(x, y, z), Blocks.f_49991_.m_49966_());
        }
        return placed;
    }

    private static boolean spring(WorldGenLevel level, BlockPos pos, BlockState liquid) {
        // DecorationWrites.allowed is checked before any block is read.
        if (!DecorationWrites.allowed(level, pos) || !stone(level, pos.m_7494_()) || !stone(level, pos.m_7495_()))
            return false;
        BlockState here = level.m_8055_(pos);
        // Stone counts as a valid spot as well as air, so the source can replace the wall block
        // itself.
        if (!here.m_60795_() && !stone(level, pos)) return false;
        int walls = 0, open = 0;
        // A side that is neither stone nor empty counts toward neither total, so for example a
        // dirt side makes the count of three walls and one opening impossible.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = pos.m_121945_(side);
            if (stone(level, next)) walls++;
            else if (level.m_46859_(next)) open++;
        }
        // The write is attempted only after the shape matches, and a failed write returns false
        // with no tick scheduled.
        if (walls != 3 || open != 1 || !DecorationWrites.set(level, pos, liquid, 2)) return false;
        // The source starts flowing at once.
        level.m_186469_(pos, liquid.m_60819_().m_76152_(), 0);
        return true;
    }

    /**
     * Only the one block compared here counts as stone, and other stone-like blocks do not.
     */
    private static boolean stone(WorldGenLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50069_);
    }
}
