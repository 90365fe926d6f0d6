/*
 * Checks that a paid crucible's grace period and its next periodic step run on the level's own
 * ticks, with no manual block entity ticking. A heated crucible is loaded with a recipe's costs
 * plus 10 aer and pays for that recipe. Three checks are then scheduled: at tick 349 the state
 * must be unchanged since payment, at 353 one step must have run, and at 455 a second step must
 * have run. verify asserts each snapshot, and only the last one passes the test and clears the
 * area.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CrucibleNaturalTickServerTests {

    /**
     * timeoutTicks of 480 leaves room for the check at tick 455.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 480)
    public static void cruciblePaidGraceUsesNaturalWorldTicks(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        for (BlockPos fill : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1)))
            level.m_7731_(fill, Blocks.f_50069_.m_49966_(), 2);
        // A nitor block sits directly below the crucible position.
        level.m_7731_(pos.m_7495_(), TCArcane.NITOR.get().m_49966_(), 2);
        level.m_7731_(pos, TCArcane.CRUCIBLE.get().m_49966_(), 2);
        CrucibleBlockEntity tile = (CrucibleBlockEntity) level.m_7702_(pos);
        CrucibleRecipe recipe = (CrucibleRecipe) level.m_7465_().m_44043_(
            ResourceLocation.parse("thaumcraft:crucible/pure_iron")).orElseThrow();
        // costs() returns costs.copy(), so adding 10 aer here works on that copy and not on the
        // recipe's own costs. After payment, the 10 aer are what the first check expects to
        // remain.
        AspectAmounts aspects = recipe.costs().add(TCAspects.catalog().require("aer"), 10);
        CompoundTag tag = new CompoundTag(); tag.m_128376_("Heat", (short) 200); tag.m_128359_("FluidName", "water");
        tag.m_128405_("Amount", 1_000); AspectNbt.write(tag, aspects); tile.m_142466_(tag);
        // Payment must succeed. The first check expects the 1000 water to be 950 afterwards, with
        // 10 aspects left.
        test.m_246336_(tile.contents().pay(recipe), "Loaded recipe pays and starts post-craft grace");

        // The expected numbers step from 950/10 to 948/9 between ticks 349 and 353, then to 946/8
        // by tick 455. Each step removes 2 water and 1 aspect.
        test.m_177306_(349, () -> verify(test, pos, tile, 950, 10, false));
        test.m_177306_(353, () -> verify(test, pos, tile, 948, 9, false));
        test.m_177306_(455, () -> verify(test, pos, tile, 946, 8, true));
    }

    /**
     * Each check first confirms that the block entity installed at setup is still at pos, so the
     * counts come from its natural ticks. On any failure the area is cleared before rethrowing.
     * Only the call with success set clears the area and passes the test.
     */
    private static void verify(GameTestHelper test, BlockPos pos, CrucibleBlockEntity tile, int water, int aspects, boolean success) {
        try {
            test.m_246336_(test.m_177100_().m_7702_(pos) == tile, "Original BE still naturally ticking");
            test.m_246336_(tile.contents().water() == water && tile.contents().aspects().total() == aspects,
                "Natural post-payment grace and next period: expected " + water + "/" + aspects + ", got "
                    + tile.contents().water() + "/" + tile.contents().aspects().total());
        } catch (RuntimeException | AssertionError throwable) {
            clear(test, pos);
            throw throwable;
        }
        if (success) {
            clear(test, pos);
            VelleNix.LOGGER.info("PASS cruciblePaidGraceUsesNaturalWorldTicks: no manual BE ticks, payment grace bracket 349/353 and next period 455");
            test.m_177412_();
        }
    }

    /**
     * Removes the crucible's block entity and turns the 3x3x3 shell around pos into air.
     */
    private static void clear(GameTestHelper test, BlockPos pos) {
        ServerLevel level = test.m_177100_(); level.m_46747_(pos);
        for (BlockPos fill : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1)))
            level.m_7731_(fill, Blocks.f_50016_.m_49966_(), 2);
    }
}
