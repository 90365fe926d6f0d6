/*
 * Provides world-generation helpers that scatter plants around a point. Both flowers and grass
 * feed scatter, which makes a fixed number of random tries in a box around the origin. A plant is
 * written through DecorationWrites only at a position that passes the level checks and sits above
 * one of five listed ground blocks. grass first sinks its origin through air and leaf-tagged
 * blocks, and forestFlower picks one of nine flower states with equal odds.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LegacyForestPlants {

    private LegacyForestPlants() {
    }

    public static boolean flowers(
            WorldGenLevel level,
            BlockPos origin,
            RandomSource random,
            BlockState flower
    ) {
        // Uses 64 tries, with the extra height restriction for flowers switched on.
        return scatter(level, origin, random, flower, 64, true);
    }

    public static boolean grass(
            WorldGenLevel level,
            BlockPos origin,
            RandomSource random,
            boolean fern
    ) {
        BlockPos position = origin;

        // Sink through air and leaves down to the floor
        while (position.m_123342_() > level.m_141937_()) {
            // The sink gives up with no placement as soon as a position fails this level check.
            if (!level.m_46805_(position))
                return false;

            BlockState state = level.m_8055_(position);
            // The loop stops at the first block that is neither air nor in the tag. If it never
            // finds one, it stops at the level's minimum height and scatters from there.
            if (!(state.m_60795_() || state.m_204336_(BlockTags.f_13035_)))
                break;

            position = position.m_7495_();
        }

        // Uses 128 tries with no flower height restriction; the fern flag chooses between two
        // block defaults.
        return scatter(
                level,
                position,
                random,
                fern
                        ? Blocks.f_50035_.m_49966_()
                        : Blocks.f_50034_.m_49966_(),
                128,
                false
        );
    }

    private static boolean scatter(
            WorldGenLevel level,
            BlockPos origin,
            RandomSource random,
            BlockState plant,
            int tries,
            boolean flower
    ) {
        boolean success = false;

        for (int index = 0; index < tries; index++) {
            // Each horizontal offset is the difference of two rolls from 0 to 7, giving -7 to 7
            // weighted toward 0 (for example 5 - 2 = 3). The vertical offset works the same way
            // over -3 to 3.
            BlockPos position = origin.m_7918_(
                    random.m_188503_(8) - random.m_188503_(8),
                    random.m_188503_(4) - random.m_188503_(4),
                    random.m_188503_(8) - random.m_188503_(8)
            );

            // For flowers only, when a dimension-type flag is set, positions at or above one below
            // the level's height limit are skipped.
            if (level.m_151570_(position)
                    || !level.m_46805_(position)
                    || !level.m_46859_(position)
                    || (flower
                    && level.m_6018_().m_6042_().f_63856_()
                    && position.m_123342_() >= level.m_151558_() - 1))
                continue;

            BlockState below = level.m_8055_(position.m_7495_());
            // Every try runs, with no early exit, and success becomes true if any single write
            // succeeds.
            if (below.m_60713_(Blocks.f_50440_)
                    || below.m_60713_(Blocks.f_50493_)
                    || below.m_60713_(Blocks.f_50546_)
                    || below.m_60713_(Blocks.f_50599_)
                    || below.m_60713_(Blocks.f_50093_))
                success |= DecorationWrites.set(level, position, plant, 2);
        }

        return success;
    }

    public static BlockState forestFlower(RandomSource random) {
        // A roll from 0 to 89 divided by 10 gives 0 to 8, with ten values per bucket, so each of
        // the nine flowers has a 1 in 9 chance; the default handles bucket 8.
        return switch (random.m_188503_(90) / 10) {
            case 0 -> Blocks.f_50112_.m_49966_();
            case 1 -> Blocks.f_50113_.m_49966_();
            case 2 -> Blocks.f_50114_.m_49966_();
            case 3 -> Blocks.f_50115_.m_49966_();
            case 4 -> Blocks.f_50116_.m_49966_();
            case 5 -> Blocks.f_50117_.m_49966_();
            case 6 -> Blocks.f_50118_.m_49966_();
            case 7 -> Blocks.f_50119_.m_49966_();
            default -> Blocks.f_50120_.m_49966_();
        };
    }
}
