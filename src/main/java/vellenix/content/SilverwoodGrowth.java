/*
 * Builds a silverwood tree into a world-generation level. grow checks height, loaded area, write
 * permission, clearance and soil, returning false before anything is written if any check fails.
 * It then writes leaves, a plus-shaped trunk with occasional node logs, corner logs and two levels
 * of horizontal arms. natural grows the tree and, only on success, scatters shimmerleaf around the
 * base. Random draws are taken in a fixed order, so reordering them changes the tree built for a
 * given random sequence.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public class SilverwoodGrowth {
    private SilverwoodGrowth() {}

    public static boolean natural(WorldGenLevel level, BlockPos base, RandomSource random,
            int minimumHeight, int variance) {
        if (!grow(level, base, random, minimumHeight, variance)) return false;
        MagicalFlowerGrowth.scatter(level, base, random, MagicalPlantBlock.Kind.SHIMMERLEAF);
        return true;
    }

    public static boolean grow(WorldGenLevel level, BlockPos base, RandomSource random,
            int minimumHeight, int variance) {
        // variance must be positive because nextInt needs a positive bound; height ranges from
        // minimumHeight to minimumHeight+variance-1.
        int height = minimumHeight + random.m_188503_(variance);
        // Rejects a base at or below the minimum build height, a tree whose top plus five reaches
        // the build limit, and any footprint not fully loaded. The footprint spans -5..5 and runs
        // from one below base up to height+5; e.g. height 8 at y 64 needs 77 to stay under the
        // limit.
        if (base.m_123342_() <= level.m_141937_()
                || base.m_123342_() + height + 5 >= level.m_151558_()
                || !level.m_46832_(base.m_7918_(-5, -1, -5), base.m_7918_(5, height + 5, 5))) {
            return false;
        }
        // Only the two opposite corners of the 11x11 footprint at base level are checked with
        // DecorationWrites.allowed.
        if (!DecorationWrites.allowed(level, base.m_7918_(-5, 0, -5))
                || !DecorationWrites.allowed(level, base.m_7918_(5, 0, 5))) {
            return false;
        }
        for (int y = 0; y <= height + 1; y++) {
            // Clearance is 3x3 for the trunk rows and widens to 7x7 for the top three rows,
            // height-1 to height+1; row 0 is never tested. For height 7, rows 1-5 need 3x3 and
            // rows 6-8 need 7x7.
            int spread = y == 0 ? 0 : y >= height - 1 ? 3 : 1;
            for (int x = -spread; x <= spread; x++) {
                for (int z = -spread; z <= spread; z++) {
                    if (y > 0 && !replaceable(level, base.m_7918_(x, y, z))) return false;
                }
            }
        }
        BlockState soil = level.m_8055_(base.m_7495_());
        // The soil must accept the listed vanilla block as a plant; this is the last check before
        // any write.
        if (!soil.canSustainPlant(level, base.m_7495_(), Direction.UP,
                (IPlantable) (Object) Blocks.f_50746_)) return false;
        // Soil that is one of the three listed blocks is rewritten to the listed block state;
        // other accepted soil is kept.
        if (soil.m_60713_(Blocks.f_50440_) || soil.m_60713_(Blocks.f_50195_) || soil.m_60713_(Blocks.f_50093_)) {
            DecorationWrites.set(level, base.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
        }
        // The crown runs from height-5 up to height+3, +4 or +5.
        int end = height + 3 + random.m_188503_(3);
        for (int y = height - 5; y <= end; y++) {
            // The sphere centre follows y but is clamped to height-3..height, which stretches the
            // crown into a capsule; e.g. with height 10, a layer at y 5 is measured from 7.
            int center = Mth.m_14045_(y, height - 3, height);
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    // Squared distance is compared against a fresh threshold of 10 to 17 for each
                    // block, which roughens the edge. With height 10, x=1, z=1, y=5 gives 1+4+1=6,
                    // so that block is always a leaf.
                    int distance = x * x + (y - center) * (y - center) + z * z;
                    BlockPos leaf = base.m_7918_(x, y, z);
                    if (distance < 10 + random.m_188503_(8)
                            && leafReplaceable(level, leaf)) {
                        DecorationWrites.set(level, leaf,
                                TCArcane.SILVERWOOD_LEAVES.get().m_49966_(),
                                3);
                    }
                }
            }
        }
        // Node odds start at one in height*1.5, e.g. 13 for height 9, and each node adds height to
        // the divisor, making it 22 after the first.
        int chance = (int) (height * 1.5);
        boolean previousNode = false;
        for (int y = 0; y < height; y++) {
            BlockPos center = base.m_6630_(y);
            // If the centre is blocked, the whole row, including its four side logs, is skipped,
            // and previousNode keeps its value.
            if (replaceable(level, center)) {
                // Never two node logs in a row; each node makes the next one rarer.
                boolean node = y > 0 && !previousNode && random.m_188503_(chance) == 0;
                if (node) {
                    DecorationWrites.set(level, center,
                            TCArcane.SILVERWOOD_NODE_LOG.get().m_49966_(), 3);
                    AuraNodeGeneration.createRandom(level, center, random, true, false, false);
                    chance += height;
                } else {
                    log(level, center, Direction.Axis.Y);
                }
                previousNode = node;
                // Side logs give the trunk its plus shape; they are written with no replaceable
                // check.
                for (Direction side : Direction.Plane.HORIZONTAL)
                    log(level, center.m_121945_(side), Direction.Axis.Y);
            }
        }
        // Caps the trunk at row height, which the loop above stops just short of.
        log(level, base.m_6630_(height), Direction.Axis.Y);
        int[][] corners = {{-1, -1}, {1, 1}, {-1, 1}, {1, -1}};
        for (int[] corner : corners)
            log(level, base.m_7918_(corner[0], 0, corner[1]), Direction.Axis.Y);
        for (int[] corner : corners) {
            // Each corner log at row 1 is added with two-in-three odds.
            if (random.m_188503_(3) != 0)
                log(level, base.m_7918_(corner[0], 1, corner[1]), Direction.Axis.Y);
        }
        // Ground-level arms reach two blocks out from the trunk.
        arms(level, base, 0);
        // Puts a log one block below each ground arm.
        for (Direction side : Direction.Plane.HORIZONTAL)
            log(level, base.m_5484_(side, 2).m_7495_(), Direction.Axis.Y);
        for (int[] corner : corners)
            log(level, base.m_7918_(corner[0], height - 4, corner[1]), Direction.Axis.Y);
        // Corner logs at row height-5 are added with one-in-three odds.
        for (int[] corner : corners) {
            if (random.m_188503_(3) == 0)
                log(level, base.m_7918_(corner[0], height - 5, corner[1]), Direction.Axis.Y);
        }
        // Second arm level, at the same row as the corner logs placed always at height-4.
        arms(level, base, height - 4);
        return true;
    }

    /**
     * Each arm log lies along its side's axis, so the arms run horizontally two blocks out from
     * the trunk at row y.
     */
    private static void arms(WorldGenLevel level, BlockPos base, int y) {
        for (Direction side : Direction.Plane.HORIZONTAL)
            log(level, base.m_6630_(y).m_5484_(side, 2), side.m_122434_());
    }

    /**
     * Writes a silverwood log with the given axis through DecorationWrites.set with flags 3, with
     * no check of what is already there.
     */
    private static void log(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        DecorationWrites.set(level, pos,
                TCArcane.SILVERWOOD_LOG.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, axis),
                3);
    }

    /**
     * Accepts air, the listed tag, or any state the block reports as replaceable; used for
     * clearance and for trunk rows.
     */
    private static boolean replaceable(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_247087_();
    }

    /**
     * Narrower than replaceable: only air and two tags, so leaves never overwrite a block that is
     * merely reported as replaceable.
     */
    private static boolean leafReplaceable(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_278411_);
    }
}
