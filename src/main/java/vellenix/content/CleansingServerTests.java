/*
 * Game tests for the cleansing items. The first drops five bath salts into a walled one-block
 * pool, waits 205 ticks, then checks the resulting purifying source through bucket pickup,
 * re-placement and the ward it grants or withholds. The second releases the soap at two
 * remaining-time values and checks which warp is cleared. Each test ends through pass, which logs
 * a name and marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class CleansingServerTests {
    private CleansingServerTests() {}

    @GameTest(template = "wand_test_empty", timeoutTicks = 300)
    public static void bathSaltsExpireIntoOneSourceAndGiveWardOnce(GameTestHelper test) {
        var level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 2, 3));
        // The cell below and its four horizontal neighbours are filled so the liquid placed at pos
        // cannot flow away.
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        for (var direction : Direction.Plane.HORIZONTAL) {
            level.m_7731_(pos.m_121945_(direction), Blocks.f_50069_.m_49966_(), 3);
        }
        level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);

        var evaporated = new ItemEntity(level,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.1D, pos.m_123343_() + 0.5D,
                new ItemStack(TCCleansing.BATH_SALTS.get(), 5));
        // Zero velocity keeps the stack in the pool cell so the whole stack expires there.
        evaporated.m_20256_(Vec3.f_82478_);
        level.m_7967_(evaporated);
        // All remaining checks run together once 205 ticks have passed, inside the 300-tick
        // timeout.
        test.m_177306_(205L, () -> {
            test.m_246336_(evaporated.m_213877_() && level.m_8055_(pos).m_60713_(TCCleansing.PURE_WATER.get()),
                    "Entire salt stack must expire into one purifying source; removed=" + evaporated.m_213877_()
                            + ", itemPos=" + evaporated.m_20182_() + ", bathPos=" + pos
                            + ", block=" + level.m_8055_(pos));

            // Pickup must return the purifying bucket and leave the cell empty, which the next
            // step needs to place it back.
            test.m_246336_(TCCleansing.PURE_WATER.get()
                            .m_142598_(level, pos, level.m_8055_(pos))
                            .m_150930_(TCItems.PURE_WATER_BUCKET.get())
                            && level.m_46859_(pos),
                    "Legacy source pickup returns the purifying bucket");
            test.m_246336_(TCItems.PURE_WATER_BUCKET.get().placeLiquid(level, pos),
                    "Collected bath can be placed again");

            var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BathTest"));
            var knowledge = KnowledgeSavedData.get(level.m_7654_());
            // Permanent warp is set to 100 before the player touches the source.
            knowledge.update(player.m_20148_(), level.f_46441_::m_188503_,
                    value -> {
                        value.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 100);
                        return null;
                    });
            TCCleansing.PURE_WATER.get().m_7892_(level.m_8055_(pos), level, pos, player);
            // A ward of 20,000 ticks for permanent warp 100 means 200 ticks per point; the source
            // must also be used up.
            test.m_246336_(player.m_21124_(TCEffects.WARP_WARD.get()).m_19557_() == 20_000
                            && level.m_46859_(pos),
                    "Permanent warp scales ward duration and consumes source");

            // With the ward still active, a fresh source in the same cell must survive contact.
            level.m_7731_(pos, TCCleansing.PURE_WATER.get().m_49966_(), 3);
            TCCleansing.PURE_WATER.get().m_7892_(level.m_8055_(pos), level, pos, player);
            test.m_246336_(level.m_8055_(pos).m_60713_(TCCleansing.PURE_WATER.get()),
                    "Existing ward must preserve the next source");

            player.m_21195_(TCEffects.WARP_WARD.get());
            // Level 1 makes this a flowing state rather than a source; with the ward removed
            // first, any ward seen afterwards can only come from this contact.
            var flowing = TCCleansing.PURE_WATER.get().m_49966_()
                    .m_61124_(LiquidBlock.f_54688_, 1);
            level.m_7731_(pos, flowing, 3);
            TCCleansing.PURE_WATER.get().m_7892_(flowing, level, pos, player);
            test.m_246336_(!player.m_21023_(TCEffects.WARP_WARD.get()),
                    "Flowing water does not grant ward");
            pass(test, "bath-expiry-and-ward");
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void soapCompletionClearsTemporaryWarpWithoutRemovingPermanentWarp(GameTestHelper test) {
        var level = test.m_177100_();
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "SoapTest"));
        var knowledge = KnowledgeSavedData.get(level.m_7654_());
        knowledge.update(player.m_20148_(), level.f_46441_::m_188503_,
                value -> {
                    // Starting values are permanent warp 40, temporary warp 9 and counter 1.
                    value.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 40);
                    value.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 9);
                    value.setWarpCounter(1);
                    return null;
                });
        var soap = new ItemStack(TCCleansing.SANITY_SOAP.get(), 2);

        // Remaining times 5 and 4 stand, per the assertion messages, for 195 and 196 ticks of use;
        // the first must change nothing, the second consumes one soap.
        soap.m_41720_().m_5551_(soap, level, player, 5);
        test.m_246336_(soap.m_41613_() == 2 && knowledge.snapshot(player.m_20148_()).orElseThrow()
                        .warp(PlayerKnowledge.WarpKind.TEMPORARY) == 9,
                "195 ticks must not consume soap or clear warp");
        soap.m_41720_().m_5551_(soap, level, player, 4);
        var value = knowledge.snapshot(player.m_20148_()).orElseThrow();
        // After the effective use temporary warp is 0, permanent stays 40, and the counter goes
        // from 1 to 40, the permanent value.
        test.m_246336_(soap.m_41613_() == 1
                        && value.warp(PlayerKnowledge.WarpKind.TEMPORARY) == 0
                        && value.warp(PlayerKnowledge.WarpKind.PERMANENT) == 40
                        && value.warpCounter() == 40,
                "196 ticks clears temporary warp and resets event counter");
        pass(test, "soap-duration-and-warp");
    }

    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger()
                .info("Cleansing system test passed: {}", name);
        // Marks the test as succeeded, so it is reached only after every assertion has passed.
        test.m_177412_();
    }
}
