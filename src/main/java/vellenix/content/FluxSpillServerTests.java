/*
 * Server game test for FluxSpills.spill that uses fixed seeds, so every random draw the spill
 * makes can be replayed and its outcome predicted. A stone cube around the origin blocks the
 * neighbor fallback while each pollution fluid at each quanta level is tried above the origin.
 * Later phases check the fallback into one cleared neighbor and the air case over twenty seeds.
 * The seed helper finds seeds whose opening draws force a hit, a miss or the east offset.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FluxSpillServerTests {
    @GameTest(template = "wand_test_empty")
    public static void fluxSpillsOnlyIncreaseLegacyPollutionFluids(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(2, 2, 2));
        BlockPos above = origin.m_7494_();
        long hit = seed(true, false);
        long miss = seed(false, false);
        long east = seed(true, true);
        try {
            for (FiniteFluidBlock block : List.of(TCArcane.FLUX_GAS.get(),
                    TCArcane.FLUX_GOO.get(), TCArcane.LIQUID_DEATH.get())) {
                // Three fluids times amounts 1 to 9 give the 27 states reported in the log line.
                for (int amount = 1; amount <= 9; amount++) {
                    // Refills the 3×3×3 cube with stone each round, so no fallback target is ever
                    // air and only the cell above can change; flag 2 updates clients without
                    // neighbor updates.
                    for (BlockPos pos : BlockPos.m_121940_(
                            origin.m_7918_(-1, -1, -1), origin.m_7918_(1, 1, 1))) {
                        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
                    }
                    var initial = block.m_49966_()
                            .m_61124_(FiniteFluidBlock.QUANTA, amount);
                    level.m_7731_(above, initial, 2);
                    // With the miss seed the first nextInt(4) is nonzero, so spill returns before
                    // touching any block.
                    FluxSpills.spill(level, origin, RandomSource.m_216335_(miss));
                    test.m_246336_(level.m_8055_(above).equals(initial),
                            "Failed 1/4 draw leaves fluid unchanged");
                    FluxSpills.spill(level, origin, RandomSource.m_216335_(hit));
                    // Gas or goo at 7 goes to 8; at 8 or 9, and for liquid death, the hit falls
                    // through to the neighbor fallback, which finds only stone, so the amount
                    // stays unchanged.
                    int expected = block == TCArcane.LIQUID_DEATH.get() || amount >= 8
                            ? amount : amount + 1;
                    test.m_246336_(level.m_8055_(above).equals(initial
                                    .m_61124_(FiniteFluidBlock.QUANTA, expected)),
                            "Only gas/goo below eight increase; death is never created: "
                                    + block + " " + amount);
                }
            }
            // With liquid death above, the spill falls back to a random neighbor,
            // here the cleared cell to the east.
            level.m_7731_(above, TCArcane.LIQUID_DEATH.get().m_49966_(), 2);
            level.m_7731_(origin.m_122029_(), Blocks.f_50016_.m_49966_(), 2);
            var expectedRandom = RandomSource.m_216335_(east);
            // Replays spill's draws in order: the one-in-four roll, three offset draws of 2,1,1
            // giving (+1,0,0), then the boolean that chooses gas.
            expectedRandom.m_188503_(4);
            for (int i = 0; i < 3; i++) expectedRandom.m_188503_(3);
            boolean gas = expectedRandom.m_188499_();
            FluxSpills.spill(level, origin, RandomSource.m_216335_(east));
            test.m_246336_(level.m_8055_(origin.m_122029_())
                            .m_60713_(gas ? TCArcane.FLUX_GAS.get() : TCArcane.FLUX_GOO.get())
                            && level.m_8055_(above).m_61143_(FiniteFluidBlock.QUANTA) == 1,
                    "Unrelated upper fluid uses neighbor fallback without increasing itself");

            // With air above, replay the spill's own draws to predict the outcome.
            for (long seed = 0; seed < 20; seed++) {
                var replay = RandomSource.m_216335_(seed);
                boolean success = replay.m_188503_(4) == 0;
                // On a failed roll the boolean is not drawn, just as spill returns right after its
                // first draw.
                boolean chooseGas = success && replay.m_188499_();
                level.m_7731_(above, Blocks.f_50016_.m_49966_(), 2);
                FluxSpills.spill(level, origin, RandomSource.m_216335_(seed));
                test.m_246336_(success
                                ? level.m_8055_(above).m_60713_(chooseGas
                                    ? TCArcane.FLUX_GAS.get()
                                    : TCArcane.FLUX_GOO.get())
                                : level.m_46859_(above),
                        "Air placement preserves probability and gas/goo random choice");
            }
        } finally {
            // Clears the cube to air in finally, so the area is emptied even when an assertion
            // throws.
            for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-1, -1, -1), origin.m_7918_(1, 1, 1))) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        VelleNix.LOGGER.info("PASS {}: 27 states with hit/miss, death exclusion, neighbor fallback and 20 air draws",
                "fluxSpillsOnlyIncreaseLegacyPollutionFluids");
        test.m_177412_();
    }

    /**
     * Returns the smallest seed below 10000 whose first nextInt(4)==0 equals hit; with east it
     * also needs the next three nextInt(3) draws to be 2,1,1, the offset (+1,0,0). Throws if no
     * seed qualifies.
     */
    private static long seed(boolean hit, boolean east) {
        for (long seed = 0; seed < 10_000; seed++) {
            var replay = RandomSource.m_216335_(seed);
            if ((replay.m_188503_(4) == 0) == hit) {
                if (!east || (replay.m_188503_(3) == 2 && replay.m_188503_(3) == 1
                        && replay.m_188503_(3) == 1)) return seed;
            }
        }
        throw new IllegalStateException("No fixture seed");
    }
}
