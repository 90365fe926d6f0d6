/*
 * Game tests that drive one FocalManipulatorMenu over a placed FocalManipulatorBlockEntity with a
 * FakePlayer, and that pass hand-built tags to m_142466_ on fresh block entities. The first test
 * is one chain of dependent steps. The focus moved in by the first transfer is what the later
 * start, cancellation and removal act on. f_36078_ is compared with 40 and then 32 to detect
 * charges. The second test breaks one field of a valid pending-upgrade tag per variant and expects
 * the transaction to be dropped and the focus kept.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectNbt;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocalMenuServerTests {
    /**
     * Exercises menu assignment, distance, slot indices, a full inventory and a removed block in a
     * fixed order. The finally block resets f_36096_ and the block at pos whether or not a check
     * fails.
     */
    @GameTest(template = "wand_test_empty")
    public static void focalMenuTransfersAndRejectsInvalidContext(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, TCArcane.FOCAL_BLOCK.get().m_49966_(), 2);
        FocalManipulatorBlockEntity tile = (FocalManipulatorBlockEntity) level.m_7702_(pos);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FocalMenu"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        // 40 leaves room for one rank-1 charge of 8. A successful start then shows as exactly 32,
        // and every refusal must leave 40.
        player.f_36078_ = 40;
        FocalManipulatorMenu menu = new FocalManipulatorMenu(1, player.m_150109_(), tile);
        try {
            ItemStack focus = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
            focus.m_41784_().m_128359_("audit", "preserved");
            player.m_150109_().m_6836_(9, focus.m_41777_());
            test.m_246336_(!menu.m_7648_(player, 1).m_41619_()
                            && player.m_150109_().m_8020_(9).m_41619_()
                            && ItemStack.m_41728_(tile.m_8020_(0), focus),
                    "Inventory focus moves into sole focus slot preserving NBT");
            // f_36096_ does not hold this menu yet, so m_6366_ must refuse without charging. The
            // later successful start depends on the assignment that follows.
            test.m_246336_(!menu.m_6366_(player, FocusUpgrade.FRUGAL.id)
                            && player.f_36078_ == 40,
                    "Inactive menu cannot start transaction");
            player.f_36096_ = menu;
            // -1 is no button id, and SILK_TOUCH must not be offered at the focus's current rank.
            test.m_246336_(!menu.m_6366_(player, -1)
                            && !menu.m_6366_(player, FocusUpgrade.SILK_TOUCH.id)
                            && player.f_36078_ == 40,
                    "Negative button and wrong-rank option rejected without charge");
            // 8.51 and then 8.5 bracket the allowed distance. Measured from the block centre at
            // pos + 0.5, the player stands 8.01 and then exactly 8.0 blocks away on x.
            player.m_7678_(pos.m_123341_() + 8.51, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.0F, 0.0F);
            test.m_246336_(!menu.m_6366_(player, FocusUpgrade.FRUGAL.id)
                            && menu.m_7648_(player, 0).m_41619_(),
                    "Out-of-range menu rejects start and transfer");
            player.m_7678_(pos.m_123341_() + 8.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.0F, 0.0F);
            test.m_246336_(menu.m_6366_(player, FocusUpgrade.FRUGAL.id)
                            && player.f_36078_ == 32,
                    "Exact eight-block boundary accepts upgrade");
            // 800 is four aspects at 200 each, the rank-1 cost. This shows the menu reports the
            // live transaction.
            test.m_246336_(menu.size() == 800
                            && menu.remaining().total() == 800L
                            && menu.rank() == 1
                            && menu.upgrade() == FocusUpgrade.FRUGAL.id,
                    "Menu data exposes real active cost and selection");
            // Every one of the 36 slots gets a full stack, so the focus has nowhere to go and the
            // pending 800 must stay.
            for (int i = 0; i < 36; i++) {
                player.m_150109_().m_6836_(i, new ItemStack(Items.f_42594_, 64));
            }
            test.m_246336_(menu.m_7648_(player, 0).m_41619_() && tile.size() == 800,
                    "Full inventory cannot remove or cancel pending core");
            // Freeing only slot 9 gives the focus one destination. The audit entry found there
            // proves the stack came back with its NBT.
            player.m_150109_().m_6836_(9, ItemStack.f_41583_);
            test.m_246336_(!menu.m_7648_(player, 0).m_41619_()
                            && tile.m_7983_() && tile.size() == 0
                            && "preserved".equals(player.m_150109_().m_8020_(9)
                            .m_41783_().m_128461_("audit")),
                    "Successful shift removal preserves core and cancels upgrade");
            player.m_150109_().m_6211_();
            // Menu index 1 reaches inventory slot 9. A non-focus stack there must land in slot 0
            // and never in the focus slot.
            player.m_150109_().m_6836_(9, new ItemStack(Items.f_42329_, 3));
            test.m_246336_(!menu.m_7648_(player, 1).m_41619_()
                            && player.m_150109_().m_8020_(0).m_41613_() == 3
                            && tile.m_7983_(),
                    "Nonfocus main inventory moves to hotbar, not focus slot");
            test.m_246336_(!menu.m_7648_(player, 28).m_41619_()
                            && player.m_150109_().m_8020_(9).m_41613_() == 3,
                    "Nonfocus hotbar moves back to main inventory");
            // Both indices lie outside the range 0 to 36 that the moves above use.
            test.m_246336_(menu.m_7648_(player, -1).m_41619_()
                            && menu.m_7648_(player, 37).m_41619_(),
                    "Invalid slot indices are rejected");
            tile.m_6211_();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            test.m_246336_(!menu.m_6366_(player, FocusUpgrade.FRUGAL.id),
                    "Removed block invalidates old menu");
            VelleNix.LOGGER.info("PASS focalMenuTransfersAndRejectsInvalidContext: active menu, rank, "
                    + "range, transfer conservation, cancellation and menu data");
            test.m_177412_();
        } finally {
            // Runs even on failure, so the fake player keeps no stale menu and the position is
            // emptied.
            player.f_36096_ = player.f_36095_;
            tile.m_6211_();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /**
     * Builds one consistent FRUGAL rank-1 pending tag, then loads twelve variants, each breaking
     * one part, into block entities that are never placed.
     */
    @GameTest(template = "wand_test_empty")
    public static void focalMalformedPaymentCannotApplyUpgrade(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockState state = TCArcane.FOCAL_BLOCK.get().m_49966_();
        CompoundTag base = new CompoundTag();
        base.m_128365_("Focus", new ItemStack(TCItems.EXCAVATION_FOCUS.get()).m_41739_(new CompoundTag()));
        base.m_128405_("size", 800);
        base.m_128405_("rank", 1);
        base.m_128405_("upgrade", FocusUpgrade.FRUGAL.id);
        AspectNbt.write(base, FocalManipulatorBlockEntity.cost(FocusUpgrade.FRUGAL, 1));
        for (int variant = 0; variant < 12; variant++) {
            CompoundTag tag = base.m_6426_();
            // 10 is the compound tag type id
            switch (variant) {
                // -1 and 799 miss the 800 total, ranks 0 and 6 fall outside 1 to 5, and 999 names
                // no upgrade.
                case 0 -> tag.m_128405_("size", -1);
                case 1 -> tag.m_128405_("size", 799);
                case 2 -> tag.m_128405_("rank", 0);
                case 3 -> tag.m_128405_("rank", 6);
                case 4 -> tag.m_128405_("upgrade", 999);
                // These variants replace the aspect list with a string or alter its first entry.
                // The changes are an unknown key, a negative amount, 201 against the stored 200, a
                // key outside the cost's four names, or a string amount.
                case 5 -> tag.m_128359_("Aspects", "invalid");
                case 6 -> tag.m_128437_("Aspects", 10).m_128728_(0).m_128359_("key", "unknown");
                case 7 -> tag.m_128437_("Aspects", 10).m_128728_(0).m_128405_("amount", -1);
                case 8 -> tag.m_128437_("Aspects", 10).m_128728_(0).m_128405_("amount", 201);
                case 9 -> tag.m_128437_("Aspects", 10).m_128728_(0).m_128359_("key", "fames");
                case 10 -> tag.m_128437_("Aspects", 10).m_128728_(0).m_128359_("amount", "invalid");
                // The focus already has its rank-1 upgrade, so its next rank is 2 and the stored
                // rank 1 no longer matches.
                case 11 -> {
                    ItemStack focus = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
                    TCItems.EXCAVATION_FOCUS.get()
                            .applyUpgrade(focus, FocusUpgrade.POTENCY, 1);
                    tag.m_128365_("Focus", focus.m_41739_(new CompoundTag()));
                }
            }
            FocalManipulatorBlockEntity tile = new FocalManipulatorBlockEntity(pos, state);
            tile.m_142466_(tag);
            test.m_246336_(tile.size() == 0 && tile.remaining().isEmpty()
                            && tile.upgrade() == -1,
                    "Malformed payment cancelled variant " + variant);
            // The focus read back must equal the tag's own Focus, including variant 11's upgraded
            // one. Cancelling therefore neither drops it nor applies the pending upgrade.
            test.m_246336_(tile.m_8020_(0).m_41739_(new CompoundTag()).equals(tag.m_128469_("Focus")),
                    "Cancellation preserves existing focus without adding an upgrade");
        }
        VelleNix.LOGGER.info("PASS focalMalformedPaymentCannotApplyUpgrade: 12 malformed cost/rank/aspect/focus cases");
        test.m_177412_();
    }
}
