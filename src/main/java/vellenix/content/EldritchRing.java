/*
 * Validates sites for an Eldritch Ring and builds it: a 7 by 7 pad without its corners, a central
 * altar and obelisk, eight capped rim posts, and an optional spawner setup with banners. generate
 * checks the maze scheduler and five ground samples, then calls generateStructure, which
 * EldritchRingStructure also calls directly. On a ServerLevel the maze is scheduled at once; on
 * any other WorldGenLevel its parameters are stored on the altar block entity instead.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/// Eldritch Ring obelisk placement.
public class EldritchRing {

    private EldritchRing() {
    }

    /**
     * Tests membership in six fixed Blocks constants; EldritchRingStructure uses it too, so
     * changing the set affects both callers.
     */
    static boolean soil(Block block) {
        return block == Blocks.f_50069_ || block == Blocks.f_49992_
                || block == Blocks.f_50354_ || block == Blocks.f_50440_
                || block == Blocks.f_49994_ || block == Blocks.f_50493_;
    }

    /**
     * Finds the first of ground, ground offset 1 and ground offset 2 that passes m_46859_, and
     * fails if none does. For example, if only offset 1 passes, clearance is 1 and top is ground
     * itself; if ground passes at once, top is offset -1.
     */
    private static boolean valid(WorldGenLevel level, BlockPos ground) {
        int clearance = 0;
        while (!level.m_46859_(ground.m_6630_(clearance))) {
            if (++clearance > 2) return false;
        }
        BlockPos top = ground.m_6630_(clearance - 1);
        BlockState state = level.m_8055_(top);
        return soil(state.m_60734_())
                || ((state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50034_)
                    || state.m_60713_(Blocks.f_50035_))
                && soil(level.m_8055_(top.m_7495_()).m_60734_()));
    }

    public static boolean generate(ServerLevel level, BlockPos position, int width, int height, RandomSource random) {
        // The arithmetic shift gives chunk coordinates, so x = 37 gives chunk 2 and x = -1 gives
        // chunk -1.
        if (!EldritchMazeRuntime.canSchedule(level, position.m_123341_() >> 4, position.m_123343_() >> 4, width, height)) {
            return false;
        }
        // The samples are the centre and four rim points; any failing sample rejects the site
        // before a block changes.
        for (int[] offset : new int[][]{{ -3, -3}, { 0, 0}, { 3, 0}, { 3, 3}, { 0, 3}}) {
            if (!valid(level, position.m_7918_(offset[0], 0, offset[1]))) return false;
        }
        return generateStructure(level, position, width, height, random);
    }

    public static boolean generateStructure(WorldGenLevel level, BlockPos position, int width, int height, RandomSource random) {
        return generateStructure(level, position, width, height, random, random.m_188503_(4));
    }

    /**
     * Boss must be 0 to 3. The height test matches the build's reach, from four below position to
     * the top segment at +7. Both opposite corners must pass the border check, and a failing site
     * returns false with nothing written.
     */
    public static boolean generateStructure(WorldGenLevel level, BlockPos position, int width, int height, RandomSource random, int boss) {
        if (boss < 0 || boss > 3) throw new IllegalArgumentException("Invalid maze boss");
        if (position.m_123342_() - 4 < level.m_141937_() || position.m_123342_() + 7 >= level.m_151558_()
                || !level.m_6018_().m_6857_().m_61937_(position.m_7918_(-3, 0, -3))
                || !level.m_6018_().m_6857_().m_61937_(position.m_7918_(3, 0, 3))) return false;
        // Visits 45 columns: the 49 of the square minus the four skipped corners.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            if (Math.abs(x) == 3 && Math.abs(z) == 3) continue;
            BlockPos column = position.m_7918_(x, 0, z);
            for (int y = -4; y < 5; y++) {
                BlockPos target = column.m_6630_(y);
                BlockState existing = level.m_8055_(target);
                // Rows at or below position are always overwritten. Higher rows are overwritten
                // only when the existing state meets one of the three tests, and every higher row
                // is then passed to m_7471_.
                if (y <= 0 || existing.m_247087_() || !existing.m_280555_()
                        || existing.m_204336_(BlockTags.f_13035_)) {
                    level.m_7731_(target, (random.m_188503_(4) == 0 ? Blocks.f_50080_ : TCEldritch.OBSIDIAN_TILE.get()).m_49966_(), 3);
                }
                if (y > 0) level.m_7471_(target, false);
            }
            if (x == 0 && z == 0) {
                level.m_7731_(column.m_7494_(), TCEldritch.ALTAR.get().m_49966_(), 3);
                level.m_7731_(column, TCEldritch.OBSIDIAN_TILE.get().m_49966_(), 3);
                // A role of 1 to 4 sets spawner mode 0 and adds banners, 6 or 7 sets mode 1, and
                // any other value leaves the altar as it is.
                int role = random.m_188503_(10);
                if (level.m_7702_(column.m_7494_()) instanceof EldritchMonumentBlockEntity altar) {
                    if (role >= 1 && role <= 4) {
                        altar.configureSpawner(true, 0);
                        for (Direction direction : new Direction[]{Direction.NORTH, Direction.SOUTH,
                                Direction.WEST, Direction.EAST}) {
                            int facing = switch (direction) {
                                case NORTH -> 8;
                                case SOUTH -> 0;
                                case WEST -> 12;
                                case EAST -> 4;
                                default -> 0;
                            };
                            // Each banner sits three out along the direction's steps, with x
                            // negated, one level up; NORTH uses facing 8.
                            CrimsonBanner.place(level,
                                    column.m_7918_(-direction.m_122429_() * 3, 1, direction.m_122431_() * 3),
                                    facing);
                        }
                    } else if (role == 6 || role == 7) altar.configureSpawner(true, 1);
                }
                level.m_7731_(column.m_6630_(3), TCEldritch.OBELISK.get().m_49966_(), 3);
                for (int y = 4; y <= 7; y++) level.m_7731_(column.m_6630_(y), TCEldritch.OBELISK_SEGMENT.get().m_49966_(), 3);
            } else if (((Math.abs(x) == 3 && Math.abs(z % 2) == 1) || (Math.abs(z) == 3 && Math.abs(x % 2) == 1))
                    && Math.abs(x) != Math.abs(z)) {
                // Posts sit where one coordinate is ±3 and the other is odd, for example (3, 1) or
                // (-1, -3); Math.abs makes -1 % 2 count as odd.
                level.m_7731_(column, TCEldritch.OBSIDIAN_TILE.get().m_49966_(), 3);
                level.m_7731_(column.m_7494_(), TCEldritch.CAP.get().m_49966_(), 3);
            }
        }
        if (level instanceof ServerLevel serverLevel) {
            AuraNodeGeneration.createRandom(serverLevel, position.m_6630_(2), random, false, true, false);
            return EldritchMazeRuntime.schedule(serverLevel, position.m_123341_() >> 4, position.m_123343_() >> 4,
                    width, height, random.m_188505_(), boss);
        }
        // The method still returns true when no altar block entity is found.
        long seed = random.m_188505_();
        if (level.m_7702_(position.m_7494_()) instanceof EldritchMonumentBlockEntity altar) {
            altar.deferNaturalMaze(width, height, seed, boss);
        }
        return true;
    }
}
