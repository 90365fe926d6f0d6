/*
 * Runs one GameTest twice, once per hand: a fresh fake player holds an empty focus pouch, opens
 * the pouch menu bound to that hand, and the test drives quick-moves and clicks through the menu
 * while reading the pouch item's stored contents after each step. It fills all 18 storage slots
 * with distinct upgraded foci, checks that non-focus items and a nineteenth focus are refused, and
 * round-trips the pouch through serialization. It then swaps in the restored copy to show the old
 * menu goes invalid, empties the pouch back into the inventory, and confirms each tagged core came
 * back exactly once. The menu is installed as the player's open container and put back to the
 * player's own menu in the finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/**
 * End-to-end GameTests for pouch capacity, item transfer, both hand
 * identities and menu invalidation.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusPouchServerTests {

    /**
     * A new player and pouch per hand keep the main-hand and offhand runs independent, so the test
     * reaches its final success only if both runs pass every assertion.
     */
    @GameTest(template = "wand_test_empty")
    public static void pouchBothHandsConserveEighteenUniqueFoci(GameTestHelper helper) {
        for (InteractionHand hand : InteractionHand.values()) {
            FakePlayer player = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "PouchStore"));
            ItemStack pouch = new ItemStack(TCItems.FOCUS_POUCH.get());
            player.m_21008_(hand, pouch);
            FocusPouchMenu menu = new FocusPouchMenu(1, player.m_150109_(), hand);
            player.f_36096_ = menu;
            try {
                // 54 slots are the 18 pouch slots plus 36 player inventory slots; the lock is
                // hotbar index 0 for the main hand, where a fresh player's held pouch sits, and
                // -1, meaning no lock, for the offhand.
                helper.m_246336_(menu.f_38839_.size() == 54 &&
                        menu.lockedHotbarSlot() == (hand == InteractionHand.MAIN_HAND ? 0 : -1),
                        "18 storage slots plus player inventory and appropriate held-slot lock");

                // Menu slot 18 is the first player slot after the pouch slots, and the assertions
                // treat it as showing inventory slot 9; an empty quick-move result means nothing
                // moved.
                player.m_150109_().m_6836_(9, new ItemStack(Items.f_42329_, 3));
                helper.m_246336_(menu.m_7648_(player, 18).m_41619_()
                        && player.m_150109_().m_8020_(9).m_41613_() == 3,
                        "Ordinary item cannot shift into pouch");

                // Each core gets a distinct audit-index tag and a potency upgrade so later checks
                // can tell cores apart and spot lost NBT; a copy is inserted so the original stays
                // free for the exact comparison.
                for (int index = 0; index < 18; index++) {
                    ItemStack focus = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
                    focus.m_41784_().m_128405_("audit-index", index);
                    TCItems.EXCAVATION_FOCUS.get().applyUpgrade(focus, FocusUpgrade.POTENCY, 1);

                    player.m_150109_().m_6836_(9, focus.m_41777_());
                    helper.m_246336_(!menu.m_7648_(player, 18).m_41619_()
                            && player.m_150109_().m_8020_(9).m_41619_(), "Focus moves out of player slot");
                    // Core number index must land in pouch slot index, so shift-insertion fills
                    // from slot 0 upward and writes to the pouch item at once rather than on
                    // close.
                    helper.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(pouch).get(index), focus),
                            "Forward slot order and full core NBT persisted immediately");
                }

                // With all 18 slots full, the extra focus must stay in slot 9 as the very same
                // object.
                ItemStack overflow = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
                player.m_150109_().m_6836_(9, overflow);
                helper.m_246336_(menu.m_7648_(player, 18).m_41619_()
                        && player.m_150109_().m_8020_(9) == overflow, "Nineteenth focus stays in inventory");
                // Clearing the refused core keeps the later inventory count limited to cores that
                // came out of the pouch.
                player.m_150109_().m_6836_(9, ItemStack.f_41583_);

                CompoundTag serialized = pouch.m_41739_(new CompoundTag());
                ItemStack restored = ItemStack.m_41712_(serialized);
                helper.m_246336_(ItemStack.m_41728_(restored, pouch)
                        && FocusPouchItem.contents(restored).stream().filter(s -> !s.m_41619_()).count() == 18L,
                        "Full pouch survives item serialization");
                // The restored stack is equal but not the same object, so an invalid menu here
                // shows the menu tracks the held stack's identity, not its contents.
                player.m_21008_(hand, restored);
                helper.m_246336_(!menu.m_6875_(player) && menu.m_7648_(player, 0).m_41619_(),
                        "Byte-identical replacement invalidates old menu identity");
                menu.m_150399_(0, 0, ClickType.PICKUP, player);
                helper.m_246336_(menu.m_142621_().m_41619_() && ItemStack.m_41728_(pouch, restored),
                        "Invalid old menu cannot extract or overwrite replacement");
                // Putting the original object back makes the menu valid again for the extraction
                // half.
                player.m_21008_(hand, pouch);

                // Menu slot 45 comes after 18 pouch and 27 main-inventory slots, so it is hotbar
                // slot 0, which holds the main-hand pouch.
                if (hand == InteractionHand.MAIN_HAND) {
                    menu.m_150399_(45, 0, ClickType.PICKUP, player);
                    helper.m_246336_(menu.m_142621_().m_41619_() && menu.m_7648_(player, 45).m_41619_(),
                            "Held pouch slot is locked");
                }

                for (int index = 0; index < 18; index++) {
                    helper.m_246336_(!menu.m_7648_(player, index).m_41619_(),
                            "Stored core can shift back to inventory");
                }
                helper.m_246336_(FocusPouchItem.contents(pouch).stream().allMatch(ItemStack::m_41619_),
                        "All core removals written through before close");

                // Summing counts and collecting tags across all 36 slots catches both a duplicated
                // core (count above 18) and a lost or copied one (fewer than 18 distinct tags);
                // nextRank of 2 shows the rank-1 potency upgrade survived.
                HashSet<Integer> seen = new HashSet<>();
                int count = 0;
                for (int slot = 0; slot < 36; slot++) {
                    ItemStack stack = player.m_150109_().m_8020_(slot);
                    if (stack.m_150930_(TCItems.EXCAVATION_FOCUS.get())) {
                        count += stack.m_41613_();
                        seen.add(stack.m_41783_().m_128451_("audit-index"));
                        helper.m_246336_(TCItems.EXCAVATION_FOCUS.get().nextRank(stack) == 2,
                                "Upgrade NBT survives extraction");
                    }
                }
                helper.m_246336_(count == 18 && seen.size() == 18,
                        "All 18 unique cores returned exactly once");
                // Index 0 landing in slot 8, the last hotbar slot, shows extraction fills the
                // inventory from the end backwards.
                helper.m_246336_(player.m_150109_().m_8020_(8).m_41783_().m_128451_("audit-index") == 0,
                        "First extracted core uses reverse inventory order");

                menu.m_6877_(player);
                helper.m_246336_(FocusPouchItem.contents(pouch).stream().allMatch(ItemStack::m_41619_),
                        "Close does not restore an obsolete full snapshot");
            } finally {
                // Runs even when an assertion throws, so the player is never left pointing at the
                // pouch menu.
                player.f_36096_ = player.f_36095_;
            }
        }

        VelleNix.LOGGER.info("PASS pouchBothHandsConserveEighteenUniqueFoci: two hands, 18 unique upgraded cores, capacity, NBT, identity replacement, held lock and close");
        helper.m_177412_();
    }
}
