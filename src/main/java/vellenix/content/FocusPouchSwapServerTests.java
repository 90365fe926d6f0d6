/*
 * For each hand and each number-key target (hotbar 0 to 8, plus 40 for the offhand), builds a fake
 * player with hotbar slot 3 selected, a pouch holding one tagged core in slot 0, and an outside
 * core in the target slot unless that slot holds the pouch itself. It then sends SWAP clicks
 * through the pouch menu and checks that the held pouch never moves, that ordinary swaps exchange
 * exact NBT and reverse cleanly, and that non-focus items are refused.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusPouchSwapServerTests {
    /**
     * The audit string makes each core distinguishable by exact stack equality after it has been
     * swapped.
     */
    private static ItemStack core(String id) {
        ItemStack result = new ItemStack(TCItems.EXCAVATION_FOCUS.get());
        result.m_41784_().m_128359_("audit", id);
        return result;
    }

    @GameTest(template = "wand_test_empty")
    public static void pouchNumberKeysSwapCoresButNeverMoveOpenPouch(GameTestHelper helper) {
        int cases = 0;
        for (InteractionHand hand : InteractionHand.values()) {
            for (int target : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 40}) {
                FakePlayer player = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "PouchSwap"));
                // With slot 3 selected, the main-hand pouch sits in hotbar 3, so the protected
                // target is not slot 0, which the swap clicks use as their pouch-side slot.
                player.m_150109_().f_35977_ = 3;
                ItemStack pouch = new ItemStack(TCItems.FOCUS_POUCH.get());
                NonNullList<ItemStack> contents = NonNullList.m_122780_(18, ItemStack.f_41583_);
                ItemStack inside = core("inside");
                ItemStack outside = core("outside");
                contents.set(0, inside.m_41777_());
                // Contents are written into the pouch before the menu opens, so the menu starts
                // from a stored state rather than inserting through clicks.
                FocusPouchItem.save(pouch, contents);
                player.m_21008_(hand, pouch);
                // The protected target is the slot holding the pouch: 3 for the main hand and 40
                // for the offhand, so exactly one of the ten targets is protected in each hand's
                // run.
                boolean protectedTarget = target == (hand == InteractionHand.MAIN_HAND
                        ? player.m_150109_().f_35977_ : 40);
                if (!protectedTarget) {
                    player.m_150109_().m_6836_(target, outside.m_41777_());
                }

                FocusPouchMenu menu = new FocusPouchMenu(1, player.m_150109_(), hand);
                player.f_36096_ = menu;
                try {
                    // The swap button value is the target inventory index, exchanging pouch slot 0
                    // with that slot.
                    menu.m_150399_(0, target, ClickType.SWAP, player);
                    // Identity comparison with the original pouch object catches a swap that would
                    // move or replace the held stack.
                    helper.m_246336_(player.m_21120_(hand) == pouch && menu.m_6875_(player),
                            "Open pouch stays bound to original hand");
                    if (protectedTarget) {
                        helper.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(pouch).get(0), inside),
                                "Swap targeting held pouch cannot alter contents");
                        // An ordinary item is placed in inventory 9 and menu slot 18, its view in
                        // the menu, is swapped with the pouch's slot; both must stay where they
                        // were.
                        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42329_));
                        menu.m_150399_(18, target, ClickType.SWAP, player);
                        helper.m_246336_(player.m_21120_(hand) == pouch
                                && player.m_150109_().m_8020_(9).m_150930_(Items.f_42329_),
                                "Held pouch cannot be exchanged into ordinary inventory slot");
                    } else {
                        helper.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(pouch).get(0), outside)
                                        && ItemStack.m_41728_(player.m_150109_().m_8020_(target), inside),
                                "Normal hotbar or offhand core swap writes exact opposite NBT");
                        // Repeating the same swap must give the exact pre-swap stacks back on both
                        // sides.
                        menu.m_150399_(0, target, ClickType.SWAP, player);
                        helper.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(pouch).get(0), inside)
                                        && ItemStack.m_41728_(player.m_150109_().m_8020_(target), outside),
                                "Reverse swap restores exactly both cores");
                        // A two-item non-focus stack in the target must not enter the pouch; the
                        // pouch keeps its inside core and the target keeps its count of 2.
                        player.m_150109_().m_6836_(target, new ItemStack(Items.f_42329_, 2));
                        menu.m_150399_(0, target, ClickType.SWAP, player);
                        helper.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(pouch).get(0), inside)
                                        && player.m_150109_().m_8020_(target).m_41613_() == 2,
                                "Vanilla slot rule rejects nonfocus exchange into pouch");
                    }
                    if (hand == InteractionHand.MAIN_HAND) {
                        // Menu slot 48 is hotbar 3 (45 plus 3), the selected slot holding the
                        // main-hand pouch; swapping it with hotbar 0 must leave the pouch in the
                        // hand.
                        menu.m_150399_(48, 0, ClickType.SWAP, player);
                        helper.m_246336_(player.m_21205_() == pouch, "Direct held-slot click remains locked");
                    }
                } finally {
                    player.f_36096_ = player.f_36095_;
                }
                // Two hands times ten targets makes 20 completed cases in the log line.
                cases++;
            }
        }

        VelleNix.LOGGER.info("PASS pouchNumberKeysSwapCoresButNeverMoveOpenPouch: {} hand/target cases with reversible NBT swaps and held-pouch guards", cases);
        helper.m_177412_();
    }
}
