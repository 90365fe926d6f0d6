/*
 * Game test that sweeps ranks 1 to 5 for survival and creative players. XP is set one below,
 * exactly at, and 8 above 8 levels per rank, giving 30 starts on one placed
 * FocalManipulatorBlockEntity. Each case prepares a focus whose next rank is the one under test,
 * then checks refusal or acceptance and the XP debit. Accepted starts also check the cost, an NBT
 * round trip, a busy refusal and cancellation by replacing the focus.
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
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocalStartServerTests {
    @GameTest(template = "wand_test_empty")
    public static void focalFiveRanksValidateExperienceAndPersistPayment(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "FocalStart"));
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7731_(pos, TCArcane.FOCAL_BLOCK.get().m_49966_(), 2);
        FocalManipulatorBlockEntity tile =
                (FocalManipulatorBlockEntity) level.m_7702_(pos);
        int cases = 0;
        try {
        for (int rank = 1; rank <= 5; rank++) {
            for (boolean creative : new boolean[] {false, true}) {
                for (int surplus : new int[] {-1, 0, 8}) {
                    tile.m_6211_();
                    ItemStack focus = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
                    // Applies POTENCY for ranks 1 to rank-1 so the next rank equals rank. For rank
                    // 1 the loop does nothing.
                    for (int previous = 1; previous < rank; previous++) {
                        TCItems.EXCAVATION_FOCUS.get()
                                .applyUpgrade(focus, FocusUpgrade.POTENCY, previous);
                    }
                    tile.m_6836_(0, focus);
                    player.m_143403_(creative ? GameType.CREATIVE : GameType.SURVIVAL);
                    // Rank 3 gives 23 with surplus -1, which must be refused. It gives 24 with
                    // surplus 0, which a survival start drains to 0.
                    int xp = rank * 8 + surplus;
                    player.f_36078_ = xp;

                    // 999 is tried while nothing is pending, so its refusal cannot come from the
                    // busy state tested later.
                    test.m_246336_(!tile.start(player, 999)
                                    && player.f_36078_ == xp,
                            "Unknown upgrade rejected without charge");
                    boolean accepted = tile.start(player, FocusUpgrade.FRUGAL.id);
                    test.m_246336_(accepted == (surplus >= 0),
                            "All players including creative need eight levels per rank");
                    // Creative players must pass the same level check but are not debited.
                    test.m_246336_(player.f_36078_ == xp
                                    - (accepted && !creative ? rank * 8 : 0),
                            "Exact survival XP debit; creative only checks");
                    if (accepted) {
                        // Cost doubles per rank: 200 per primal at rank 1 gives size 800, and
                        // 3,200 at rank 5 gives 12,800.
                        int amount = 200 << (rank - 1);
                        AspectAmounts remaining = tile.remaining();
                        test.m_246336_(remaining.size() == 4
                                        && tile.size() == amount * 4
                                        && tile.rank() == rank,
                                "Exponential rank cost and sum reduction");
                        for (String primal : new String[] {"aer", "aqua", "terra", "perditio"}) {
                            test.m_246336_(remaining.amount(TCAspects.catalog().require(primal)) == amount,
                                    "Exact fames primal cost");
                        }
                        CompoundTag saved = tile.m_187482_();
                        tile.m_142466_(saved);
                        test.m_246336_(saved.equals(tile.m_187482_()),
                                "Active payment and focus survive NBT round trip");
                        int after = player.f_36078_;
                        // A second start while one is pending must not charge again, even for a
                        // different upgrade.
                        test.m_246336_(!tile.start(player, FocusUpgrade.POTENCY.id)
                                        && player.f_36078_ == after,
                                "Busy transaction rejects repeated charge");
                        ItemStack replacement = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
                        // Putting a new focus in slot 0 must drop the payment and leave the new
                        // focus un-upgraded.
                        tile.m_6836_(0, replacement);
                        test.m_246336_(tile.size() == 0 && tile.remaining().isEmpty()
                                        && TCItems.EXCAVATION_FOCUS.get()
                                        .nextRank(replacement) == 1,
                                "Replacement cancels original payment without free upgrade");
                    } else {
                        test.m_246336_(tile.size() == 0, "Rejected start has no in-flight cost");
                    }
                    cases++;
                }
            }
        }
        } finally {
            // m_46747_ is called on pos before the block is replaced, whether or not a check
            // failed.
            level.m_46747_(pos);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        // cases reaches 30 when every case runs: 5 ranks, 2 game modes and 3 XP offsets.
        VelleNix.LOGGER.info("PASS focalFiveRanksValidateExperienceAndPersistPayment: {} rank/creative/XP starts with NBT/busy/replacement boundaries", cases);
        test.m_177412_();
    }
}
