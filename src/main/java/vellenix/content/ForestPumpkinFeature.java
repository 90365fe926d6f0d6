/*
 * In about one chunk in 32, tries 64 scattered spots around a random centre and sets a carved
 * pumpkin with a random facing on each one that is empty and rests on a listed block. The centre's
 * y is drawn between a floor and twice the surface's height above that floor.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Rarely scatters carved pumpkins on grass. */
public class ForestPumpkinFeature extends Feature<NoneFeatureConfiguration> {
    public ForestPumpkinFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.m_225041_();
        if (random.m_188503_(32) != 0) {
            return false;
        }
        WorldGenLevel world = context.m_159774_();
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        int x = chunkPos.m_45604_() + 8 + random.m_188503_(16);
        int z = chunkPos.m_45605_() + 8 + random.m_188503_(16);
        int surface = LegacySurfaceHeight.at(world, x, z);
        // The floor is 0 when the surface is above 0 and the minimum build height otherwise.
        // Example: a surface at 64 gives a centre y of 0 to 127. Math.max keeps the bound at least
        // 1, so a surface at the floor yields the floor itself.
        int floor = surface > 0 ? 0 : world.m_141937_();
        BlockPos origin = new BlockPos(x, floor + random.m_188503_(Math.max(1, (surface - floor) * 2)), z);
        boolean placed = false;
        for(int attempt = 0; attempt < 64; attempt++) {
            // Each offset is the difference of two rolls, -7 to 7 horizontally and -3 to 3
            // vertically, clustered near zero.
            BlockPos pos = origin.m_7918_(random.m_188503_(8) - random.m_188503_(8), random.m_188503_(4) - random.m_188503_(4), random.m_188503_(8) - random.m_188503_(8));
            // Failed attempts still spend their offset draws, but the facing is drawn only for
            // accepted spots.
            if (world.m_151570_(pos) || !world.m_46805_(pos) || !world.m_46859_(pos) || !world.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_)) {
                continue;
            }
            Direction facing = switch(random.m_188503_(4)) {
                case 0 -> Direction.SOUTH;
                case 1 -> Direction.WEST;
                case 2 -> Direction.NORTH;
                default -> Direction.EAST;
            };
            placed |= DecorationWrites.set(world, pos, Blocks.f_50143_.m_49966_().m_61124_(CarvedPumpkinBlock.f_51367_, facing), 2);
        }
        return placed;
    }
}
