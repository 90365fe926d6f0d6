/*
 * Server game tests for focus selection and the focus pouch menu. The first test checks which
 * focus a selection key attaches to a wand when no held focus has exactly that key, and that four
 * player or wand states leave both wand and inventory untouched. The second test fills the
 * inventory to block pouch extraction, frees one slot to allow it, then kills the player and
 * checks that the open menu no longer works and the saved pouch stays unchanged. Both tests run
 * once per case on a fresh survival fake player.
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
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusPouchBoundaryServerTests {
    /**
     * Survival is set explicitly, so the spectator case below is the only one that changes game
     * mode.
     */
    private static FakePlayer player(GameTestHelper test) {
        FakePlayer p = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "PouchBoundary"));
        p.m_143403_(GameType.SURVIVAL);
        return p;
    }

    @GameTest(template = "wand_test_empty")
    public static void focusSelectionFallbackAndInvalidContexts(GameTestHelper test) {
        // Missing key selects the next key; stale final key wraps to the first.
        for (String key : new String[] {"", "AZ", "ZZ"}) {
            FakePlayer p = player(test);
            ItemStack wand = TCItems.CASTING_WAND.get().create(
                    WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
            p.m_21008_(InteractionHand.MAIN_HAND, wand);
            // Both foci sit in the main inventory (slots 9 and 10), so selection must search
            // beyond the hotbar.
            p.m_150109_().m_6836_(9, new ItemStack(TCItems.FIRE_FOCUS.get()));
            p.m_150109_().m_6836_(10, new ItemStack(TCItems.EXCAVATION_FOCUS.get()));
            FocusSelection.change(p, InteractionHand.MAIN_HAND, key);
            test.m_246336_(WandFocusItem.attached(wand).m_150930_(
                            key.equals("AZ") ? TCItems.EXCAVATION_FOCUS.get() : TCItems.FIRE_FOCUS.get()),
                    "Missing key chooses next key or wraps at end: " + key);
        }
        // Spectator, dead, sceptre, and open focus-pouch-menu contexts are all rejected.
        for (int mode = 0; mode < 4; mode++) {
            FakePlayer p = player(test);
            ItemStack wand = TCItems.CASTING_WAND.get().create(
                    WandParts.Rod.WOOD, WandParts.Cap.GOLD, mode == 2, true);
            p.m_21008_(InteractionHand.MAIN_HAND, wand);
            ItemStack incoming = new ItemStack(TCItems.FIRE_FOCUS.get());
            p.m_150109_().m_6836_(9, incoming);
            if (mode == 0) p.m_143403_(GameType.SPECTATOR);
            if (mode == 1) p.m_21153_(0);
            if (mode == 3) {
                // An open focus pouch menu must block selection.
                p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(TCItems.FOCUS_POUCH.get()));
                p.f_36096_ = new FocusPouchMenu(1, p.m_150109_(), InteractionHand.OFF_HAND);
            }
            // The wand copy, together with the identity check on slot 9, proves the change did
            // nothing: the slot must hold the very same stack instance, not an equal replacement.
            ItemStack before = wand.m_41777_();
            FocusSelection.change(p, InteractionHand.MAIN_HAND,
                    TCItems.FIRE_FOCUS.get().sortingKey(incoming));
            test.m_246336_(ItemStack.m_41728_(wand, before)
                            && p.m_150109_().m_8020_(9) == incoming,
                    "Spectator/dead/sceptre/open-menu context cannot change core: " + mode);
        }
        VelleNix.LOGGER.info("PASS focusSelectionFallbackAndInvalidContexts: three ordering boundaries and four blocked contexts");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void pouchFullPlayerInventoryAndDeathRejectExtraction(GameTestHelper test) {
        // Runs once per hand, so the pouch menu is checked whether the pouch is held in the main
        // or off hand.
        for (InteractionHand hand : InteractionHand.values()) {
            FakePlayer p = player(test);
            // Filling all 36 inventory slots with full stacks of 64 leaves no room for the focus.
            for (int i = 0; i < 36; i++) p.m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
            ItemStack pouch = new ItemStack(TCItems.FOCUS_POUCH.get());
            // The pouch holds 18 slots with the focus in slot 0, saved to the pouch stack before
            // the menu is built from it.
            NonNullList<ItemStack> contents = NonNullList.m_122780_(18, ItemStack.f_41583_);
            ItemStack focus = new ItemStack(TCItems.FIRE_FOCUS.get());
            contents.set(0, focus);
            FocusPouchItem.save(pouch, contents);
            p.m_21008_(hand, pouch);
            FocusPouchMenu menu = new FocusPouchMenu(1, p.m_150109_(), hand);
            p.f_36096_ = menu;
            ItemStack before = pouch.m_41777_();
            // No inventory slot is free yet.
            test.m_246336_(menu.m_7648_(p, 0).m_41619_() && ItemStack.m_41728_(pouch, before),
                    "Full player inventory leaves core in pouch");
            // Emptying only slot 9 leaves exactly one free slot, and the extracted focus must land
            // there.
            p.m_150109_().m_6836_(9, ItemStack.f_41583_);
            test.m_246336_(!menu.m_7648_(p, 0).m_41619_()
                            && ItemStack.m_41728_(p.m_150109_().m_8020_(9), focus),
                    "Opening exactly one slot permits one core extraction");
            // Index 18 is the first menu slot after the 18 pouch slots, moved before the pouch is
            // snapshotted, so the dead-player check compares against the pouch as it was at death.
            menu.m_7648_(p, 18);
            before = pouch.m_41777_();
            p.m_21153_(0);
            menu.m_150399_(0, 0, ClickType.PICKUP, p);
            // All four checks must hold: the menu reports itself invalid, slot 0 cannot be moved
            // out, the click left nothing on the cursor, and the saved pouch is unchanged.
            test.m_246336_(!menu.m_6875_(p) && menu.m_7648_(p, 0).m_41619_()
                            && menu.m_142621_().m_41619_() && ItemStack.m_41728_(pouch, before),
                    "Dead player's stale menu cannot extract or change saved pouch");
            // Resets the open menu to the player's own inventory menu before the next hand's
            // round.
            p.f_36096_ = p.f_36095_;
        }
        VelleNix.LOGGER.info("PASS pouchFullPlayerInventoryAndDeathRejectExtraction: both hands, full inventory preservation, freed-slot extraction and dead-menu rejection");
        test.m_177412_();
    }
}
