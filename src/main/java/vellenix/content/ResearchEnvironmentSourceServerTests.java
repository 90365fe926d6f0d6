/*
 * Places every block state of a set of mod blocks on one test position and checks which Source
 * ResearchTableEnvironment reports there. It then feeds that single source to
 * ResearchTableBonuses.recalculate and compares the reward and the random bounds it draws. The
 * main test lists the expected sources: primal aspects for ores, crystals, candles and two
 * liquids, a brain jar source, and NONE for jars and flux blocks. check() handles each state and
 * returns a count that is summed and logged. The position is reset in finally so no block is left
 * behind when a check fails.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchTableBonuses;
import vellenix.research.ResearchTableBonuses.Source;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchEnvironmentSourceServerTests {
    @GameTest(template = "wand_test_empty")
    public static void baseModEnvironmentSourcesMatchLegacyMaterialsAndMetadata(GameTestHelper test) {
        var pos = test.m_177449_(new BlockPos(2, 2, 2));
        var environment = new ResearchTableEnvironment(test.m_177100_(), pos);
        var primal = new String[] {"aer", "ignis", "aqua", "terra", "ordo", "perditio"};
        int checked = 0;
        try {
            // Ore indices 0 and 7 expect NONE, and 1 to 6 map to primal[i - 1] with chance 20; for
            // example i = 3 gives "aqua".
            for (int i = 0; i < 8; i++) {
                checked += check(test, pos, environment, TCArcane.ore(i), i < 1 || i > 6
                        ? Source.NONE : Source.primal(primal[i - 1], 20));
            }
            for (var type : ShardType.values()) {
                // Every shard except BALANCED maps to primal[metadata] with chance 10, so metadata
                // 0 gives "aer".
                checked += check(test, pos, environment, TCArcane.crystal(type), type == ShardType.BALANCED
                        ? Source.NONE : Source.primal(primal[type.metadata()], 10));
            }
            // All 16 candle variants expect the same ordo source.
            for (int i = 0; i < 16; i++) {
                checked += check(test, pos, environment, TCArcane.candle(i), Source.primal("ordo", 20));
            }
            checked += check(test, pos, environment, TCArcane.BRAIN_JAR.get(), Source.brainJar());
            for (var block : List.of(TCArcane.ESSENTIA_JAR.get(), TCArcane.VOID_JAR.get(), TCArcane.NODE_JAR.get(),
                    TCArcane.FLUX_GOO.get(), TCArcane.FLUX_GAS.get())) {
                checked += check(test, pos, environment, block, Source.NONE);
            }
            checked += check(test, pos, environment, TCArcane.LIQUID_DEATH.get(), Source.primal("aqua", 15));
            checked += check(test, pos, environment, TCCleansing.PURE_WATER.get(), Source.primal("aqua", 15));
            VelleNix.LOGGER.info("PASS baseModEnvironmentSourcesMatchLegacyMaterialsAndMetadata: "
                    + "{} actual block states and reward paths checked", checked);
        } finally {
            test.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        test.m_177412_();
    }

    /**
     * Returns the number of block states of the block that were placed and compared against the
     * expected source and reward.
     */
    private static int check(GameTestHelper test, BlockPos pos, ResearchTableEnvironment world,
            Block block, Source expected) {
        int checked = 0;
        for (BlockState state : block.m_49965_().m_61056_()) {
            // Clearing first means each state is set on an empty position rather than changed from
            // the previous state.
            test.m_177100_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            test.m_177100_().m_7731_(pos, state, 2);
            // Jars in a lit state get one aer added, and the jar's expected source is still NONE
            // with content present.
            if (test.m_177100_().m_7702_(pos) instanceof EssentiaJarBlockEntity jar
                    && state.m_61138_(EssentiaJarBlock.LIT) && state.m_61143_(EssentiaJarBlock.LIT))
                jar.addToContainer(TCAspects.catalog().require("aer"), 1);
            test.m_246336_(test.m_177100_().m_8055_(pos).equals(state), "Fixture state installed: " + state);
            // The test relies on at(0, 0, 0) reporting the block placed at pos.
            test.m_246336_(world.at(0, 0, 0).equals(expected),
                    "Legacy source mapping: " + state + " got " + world.at(0, 0, 0) + " expected " + expected);
            // Exposes only the one reported source at the origin, with fixed table height and no
            // dark night, so the reward comes from that block alone.
            var singleSource = new ResearchTableBonuses.Environment() {
                @Override public int tableY() { return 32; }
                @Override public int height() { return 256; }
                @Override public boolean darkCoveredNight() { return false; }
                @Override public Source at(int x, int y, int z) {
                    return x == 0 && y == 0 && z == 0 ? world.at(0, 0, 0) : Source.NONE;
                }
            };
            // Every bound passed to the random function is recorded; returning 0 makes each roll
            // take its lowest result.
            var draws = new ArrayList<Integer>();
            var reward = ResearchTableBonuses.recalculate(Set.of(), singleSource, List.of("lux", "motus"), bound -> {
                draws.add(bound);
                return 0;
            });
            // An aspect source must yield that aspect after one draw with its chance, for example
            // aer at 20 gives {aer} and [20]. A random-aspect source draws its chance and then
            // bound 2 over "lux" and "motus", where roll 0 picks "lux". NONE draws nothing.
            var wantedReward = expected.aspect() != null ? Set.of(expected.aspect())
                    : expected.randomAspectChance() > 0 ? Set.of("lux") : Set.<String>of();
            var wantedDraws = expected.aspect() != null ? List.of(expected.chance())
                    : expected.randomAspectChance() > 0 ? List.of(expected.randomAspectChance(), 2) : List.<Integer>of();
            test.m_246336_(reward.equals(wantedReward) && draws.equals(wantedDraws),
                    "Reward and random bounds: " + state);
            checked++;
        }
        return checked;
    }
}
