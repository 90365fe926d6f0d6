/*
 * Game test for paying a pending focus upgrade from an energized node at sourcePos. It calls
 * tick() directly so that many callbacks fall within one world tick. The first block checks the
 * per-batch cap, same-tick exhaustion and persistence of a partial payment. The callback given to
 * m_177306_ checks completion once world time has advanced. cleanup resets both positions: the
 * catch runs it only when an early check throws, and the deferred block's finally runs it
 * otherwise.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocalNetworkServerTests {
    @GameTest(template = "wand_test_empty")
    public static void focalNetworkPaymentResumesAndCompletes(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockPos sourcePos = pos.m_122030_(3);
        level.m_7731_(pos, TCArcane.FOCAL_BLOCK.get().m_49966_(), 2);
        level.m_7731_(sourcePos, TCArcane.ENERGIZED_NODE.get().m_49966_(), 2);
        FocalManipulatorBlockEntity tile = (FocalManipulatorBlockEntity) level.m_7702_(pos);
        EnergizedNodeBlockEntity node = (EnergizedNodeBlockEntity) level.m_7702_(sourcePos);
        AspectAmounts aura = new AspectAmounts();
        for (String name : new String[] {"aer", "aqua", "terra", "perditio"}) {
            aura.add(TCAspects.catalog().require(name), 22_500);
        }
        node.configure(aura, AuraNodeType.NORMAL, null, "focal-payment");
        node.tick();
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FocalNetwork"));
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // Exactly the 8 that a rank-1 start charges, so ending at 0 proves a single charge.
        player.f_36078_ = 8;
        tile.m_6836_(0, new ItemStack(TCItems.EXCAVATION_FOCUS.get()));

        Runnable cleanup = () -> {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(sourcePos, Blocks.f_50016_.m_49966_(), 2);
        };
        try {
            test.m_246336_(tile.start(player, FocusUpgrade.FRUGAL.id), "Starts the real upgrade transaction");
            // Four callbacks pay nothing. The fifth takes 100 of each of the four aspects,
            // bringing 800 down to 400.
            ticks(tile, 4);
            test.m_246336_(tile.remaining().total() == 800L, "No payment before fifth callback");
            ticks(tile, 1);
            test.m_246336_(tile.remaining().total() == 400L,
                    "Each aspect consumes at most 100 of available 150");
            // Five more callbacks take 50 per aspect (400 to 200), so 150 per aspect arrived this
            // world tick. The next twenty callbacks add nothing.
            ticks(tile, 5);
            test.m_246336_(tile.remaining().total() == 200L,
                    "Second callback batch uses only remaining 50 per source aspect");
            ticks(tile, 20);
            test.m_246336_(tile.remaining().total() == 200L,
                    "Repeated callbacks cannot replenish source within same world tick");
            // The round trip happens with 200 still owed, and the focus must still report next
            // rank 1.
            CompoundTag saved = tile.m_187482_();
            tile.m_142466_(saved);
            test.m_246336_(saved.equals(tile.m_187482_())
                            && TCItems.EXCAVATION_FOCUS.get()
                            .nextRank(tile.m_8020_(0)) == 1,
                    "Partial payment persists without applying upgrade");
        } catch (Throwable failure) {
            cleanup.run();
            throw failure;
        }

        test.m_177306_(2L, () -> {
            try {
                // After world time advances, five callbacks pay the last 50 per aspect and the
                // next rank moves from 1 to 2.
                ticks(tile, 5);
                test.m_246336_(tile.size() == 0
                                && tile.remaining().isEmpty()
                                && TCItems.EXCAVATION_FOCUS.get()
                                .nextRank(tile.m_8020_(0)) == 2,
                        "Natural world time replenishes network and completes exactly one rank");
                ItemStack completed = tile.m_8020_(0).m_41777_();
                // Twenty-five idle callbacks must leave the completed stack unchanged and f_36078_
                // at 0.
                ticks(tile, 25);
                test.m_246336_(ItemStack.m_41728_(completed, tile.m_8020_(0))
                                && player.f_36078_ == 0,
                        "Idle callbacks neither repeat upgrade nor charge XP again");
                VelleNix.LOGGER.info("PASS focalNetworkPaymentResumesAndCompletes: five-tick cap, "
                        + "same-tick exhaustion, partial NBT, world-time refill and single completion");
                test.m_177412_();
            } finally {
                cleanup.run();
            }
        });
    }

    /**
     * Calls tick() back to back without advancing world time, so one batch stays inside a single
     * world tick.
     */
    private static void ticks(FocalManipulatorBlockEntity tile, int count) {
        for (int i = 0; i < count; i++) {
            tile.tick();
        }
    }
}
