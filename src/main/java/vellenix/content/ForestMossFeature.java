/*
 * Scatters up to two small boulders per chunk. The placement entry picks 0 to 2 random columns at
 * the legacy surface height and passes each to boulder. boulder first sinks the start point until
 * the block beneath is one of five listed blocks. It then stamps three overlapping rounded blobs,
 * each shifted slightly down and sideways from the one before. The shorter overloads supply a
 * default fill state and a predicate that accepts every position.
 */
package vellenix.content;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ForestMossFeature extends Feature<NoneFeatureConfiguration> {
    public ForestMossFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel world = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        // nextInt(3) gives 0, 1 or 2 boulders; with 0 the loop is skipped and false is returned.
        int count = random.m_188503_(3);
        boolean placed = false;
        for(int i = 0; i < count; i++) {
            // Columns land 8 to 23 blocks past the chunk's minimum corner, so a boulder can reach
            // into neighbouring chunks.
            int x = chunkPos.m_45604_() + random.m_188503_(16) + 8;
            int z = chunkPos.m_45605_() + random.m_188503_(16) + 8;
            placed |= boulder(world, new BlockPos(x, LegacySurfaceHeight.at(world, x, z), z), random);
        }
        return placed;
    }

    static boolean boulder(WorldGenLevel world, BlockPos source, RandomSource random) {
        return boulder(world, source, random, Blocks.f_50079_.m_49966_());
    }

    static boolean boulder(WorldGenLevel world, BlockPos source, RandomSource random, BlockState fill) {
        return boulder(world, source, random, fill, ignored -> true);
    }

    static boolean boulder(WorldGenLevel world, BlockPos source, RandomSource random, BlockState fill, Predicate<BlockPos> placeable) {
        BlockPos pos = source;
        // The descent stops three blocks above the minimum build height; a start at or below this
        // floor places nothing.
        int floor = world.m_141937_() + 3;
        while(pos.m_123342_() > floor) {
            // An unloaded block below aborts the whole boulder before anything is written.
            if (!world.m_46805_(pos.m_7495_())) {
                return false;
            }
            BlockState below = world.m_8055_(pos.m_7495_());
            // The boulder rests on the first of these five blocks found beneath; any other block,
            // air included, lets pos sink one more.
            if (below.m_60713_(Blocks.f_50440_) || below.m_60713_(Blocks.f_50493_) || below.m_60713_(Blocks.f_50546_) || below.m_60713_(Blocks.f_50599_) || below.m_60713_(Blocks.f_50069_)) {
                break;
            }
            pos = pos.m_7495_();
        }
        if (pos.m_123342_() <= floor) {
            return false;
        }
        boolean placed = false;
        for(int blob = 0; blob < 3; blob++) {
            int rx = random.m_188503_(2);
            int ry = random.m_188503_(2);
            int rz = random.m_188503_(2);
            // Each half-extent is 0 or 1. All zero gives r 0.5, a single block. Two ones give r
            // 1.166 (r² 1.36), a plus shape. All ones give r 1.499 (r² 2.247), a 3x3x3 cube minus
            // its eight corners, whose squared distance 3 is too far.
            float r = (rx + ry + rz) * 0.333F + 0.5F;
            for(int x = -rx; x <= rx; x++) {
                for(int z = -rz; z <= rz; z++) {
                    for(int y = -ry; y <= ry; y++) {
                        if (x * x + z * z + y * y <= r * r) {
                            BlockPos target = pos.m_7918_(x, y, z);
                            // Targets outside build height or in unloaded chunks are skipped, and
                            // the caller's placeable predicate can veto any target; flag 4 is
                            // passed to DecorationWrites.set.
                            if (!world.m_151570_(target) && world.m_46805_(target) && placeable.test(target)) {
                                placed |= DecorationWrites.set(world, target, fill, 4);
                            }
                        }
                    }
                }
            }
            // Between blobs the centre moves by -1 or 0 on x and z and by 0 or -1 on y, so the
            // chain drifts toward negative x and z and downward.
            int dx = -1 + random.m_188503_(2);
            int dz = -1 + random.m_188503_(2);
            int dy = -random.m_188503_(2);
            pos = pos.m_7918_(dx, dy, dz);
        }
        return placed;
    }
}
