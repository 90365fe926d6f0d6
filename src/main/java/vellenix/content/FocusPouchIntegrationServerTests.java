/*
 * Runs three server game tests on focus pouches, each with a fake player. The first wears a pouch
 * in a Curios belt and checks three things: which of several same-key foci a wand selection takes,
 * where each displaced focus goes, and that the belt's saved tag brings the pouch back. The second
 * fills every storage space, then checks that removal is refused while a swap still works. The
 * third uses a pouch from each hand and checks the server menu it opens.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusPouchIntegrationServerTests {
    /**
     * Each call makes a new fake player with a random UUID in the test level, so players made in
     * one test never share inventories or Curios data.
     */
    private static FakePlayer player(GameTestHelper test) {
        return new FakePlayer(test.m_177100_(),
            new GameProfile(UUID.randomUUID(), "PouchIntegration"));
    }

    /**
     * Every core is an excavation focus, so all cores share one sorting key; the "audit" string is
     * the only way the assertions tell them apart.
     */
    private static ItemStack core(String id) {
        ItemStack stack = new ItemStack((ItemLike) TCItems.EXCAVATION_FOCUS.get());
        stack.m_41784_().m_128359_("audit", id);
        return stack;
    }

    /**
     * Puts the focus in slot 0 of an otherwise empty 18-slot list, because save rejects any other
     * size.
     */
    private static ItemStack pouch(ItemStack focus) {
        ItemStack stack = new ItemStack((ItemLike) TCItems.FOCUS_POUCH.get());
        NonNullList<ItemStack> list = NonNullList.m_122780_(18, ItemStack.f_41583_);
        list.set(0, focus);
        FocusPouchItem.save(stack, list);
        return stack;
    }

    @GameTest(template = "wand_test_empty")
    public static void wornPouchSelectionPrecedenceAndCuriosStorage(GameTestHelper test) {
        FakePlayer player = player(test);
        // Throws if the fake player has no Curios inventory, which fails the test at once instead
        // of testing nothing.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
        curios.reset();
        IDynamicStackHandler belt = curios.getStacksHandler("belt").orElseThrow()
            .getStacks();
        ItemStack worn = pouch(core("worn"));
        // The pouch must be allowed in a "belt" slot, and inserting it must leave nothing over,
        // which means the whole single stack was taken.
        test.m_246336_(CuriosApi.getItemStackSlots(worn, player).containsKey("belt") &&
            belt.insertItem(0, worn, false).m_41619_(), "Loaded Curios belt tag accepts actual pouch insertion");
        // Reads back the stack the belt now holds, so later content checks look at the stored
        // pouch and not the argument that was passed to insertItem.
        worn = belt.getStackInSlot(0);
        ItemStack bag = pouch(core("inventory-bag"));
        // Slot 35 is the last main-inventory slot and slot 9 the first; the bag is still expected
        // to win over both the loose core and the worn pouch.
        player.m_150109_().m_6836_(35, bag);
        player.m_150109_().m_6836_(9, core("loose"));
        ItemStack wand = TCItems.CASTING_WAND.get().create(
            WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        ItemStack old = new ItemStack((ItemLike) TCItems.FIRE_FOCUS.get());
        old.m_41784_().m_128359_("audit", "old");
        WandFocusItem.attach(wand, old);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        // Any excavation core yields the same key, so this key names the one shared entry; three
        // candidates collapse into a single entry in foci().
        String key = TCItems.EXCAVATION_FOCUS.get().sortingKey(core("any"));
        test.m_246336_(FocusSelection.available(player).foci().size() == 1 &&
                FocusSelection.available(player).foci().get(key).get().get()
                    .m_41783_().m_128461_("audit").equals("inventory-bag"),
            "Same sorting key resolves to latest inventory bag after worn and loose entries");
        // Swapping to the key moves the winning core into the wand; the fire focus it pushes out
        // must find a home.
        FocusSelection.change(player, InteractionHand.MAIN_HAND, key);
        test.m_246336_(WandFocusItem.attached(wand).m_41783_().m_128461_("audit")
                .equals("inventory-bag") &&
                FocusPouchItem.contents(bag).get(0).m_41619_(),
            "Selection extracts precisely the winning bag entry");
        // The worn pouch already holds its own core in slot 0, so slot 1 is its first free slot
        // and must now hold the old fire focus.
        test.m_246336_(ItemStack.m_41728_(FocusPouchItem.contents(worn).get(1), old) &&
                player.m_150109_().m_8020_(9).m_41783_().m_128461_("audit").equals("loose"),
            "Old focus returns to first worn pouch free slot; shadowed loose core unchanged");
        // "REMOVE" detaches the focus without attaching another; the detached bag core lands in
        // worn slot 2, the next free one, not back in the bag.
        FocusSelection.change(player, InteractionHand.MAIN_HAND, "REMOVE");
        test.m_246336_(WandFocusItem.attached(wand).m_41619_() &&
                FocusPouchItem.contents(worn).get(2).m_41783_().m_128461_("audit")
                    .equals("inventory-bag"),
            "Removal also prefers available worn pouch space");
        // Copies the Curios tag and loads it into a second player, testing the real save and load
        // path instead of reusing the live stack.
        Tag saved = curios.writeTag().m_6426_();
        FakePlayer loaded = player(test);
        ICuriosItemHandler loadedCurios = CuriosApi.getCuriosInventory(loaded).resolve()
            .orElseThrow();
        loadedCurios.reset();
        loadedCurios.readTag(saved);
        ItemStack restored = loadedCurios.getStacksHandler("belt").orElseThrow()
            .getStacks().getStackInSlot(0);
        // The restored pouch holds an excavation core and the fire focus, so two different sorting
        // keys make two entries.
        test.m_246336_(ItemStack.m_41728_(restored, worn) &&
                FocusSelection.available(loaded).foci().size() == 2,
            "Actual Curios serialized pouch remains discoverable with stored core NBT");
        // Emptying belt slot 0 takes the worn pouch off, so only the inventory bag should be
        // counted.
        belt.extractItem(0, 1, false);
        test.m_246336_(FocusSelection.available(player).pouches().size() == 1,
            "Unequipped pouch no longer included among worn sources");
        VelleNix.LOGGER.info("PASS wornPouchSelectionPrecedenceAndCuriosStorage: belt insertion, duplicate-key precedence, exchange/remove return order, Curios serialization and unequip");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void fullPouchAndInventoryKeepFocusOnFailedRemoval(GameTestHelper test) {
        FakePlayer player = player(test);
        // Fills all 36 inventory slots with full stacks, leaving no room anywhere for a detached
        // focus.
        for (int i = 0; i < 36; i++) {
            player.m_150109_().m_6836_(i, new ItemStack(Items.f_41905_, 64));
        }
        ItemStack bag = new ItemStack((ItemLike) TCItems.FOCUS_POUCH.get());
        NonNullList<ItemStack> contents = NonNullList.m_122780_(18, ItemStack.f_41583_);
        // All 18 pouch slots get a core, so the pouch has no free slot either.
        for (int i = 0; i < 18; i++) {
            contents.set(i, core("entry-" + i));
        }
        FocusPouchItem.save(bag, contents);
        // The bag replaces the full stack in slot 35, so the inventory stays full.
        player.m_150109_().m_6836_(35, bag);
        ItemStack wand = TCItems.CASTING_WAND.get().create(
            WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        ItemStack old = new ItemStack((ItemLike) TCItems.FIRE_FOCUS.get());
        WandFocusItem.attach(wand, old);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        ItemStack before = wand.m_41777_();
        ItemStack saved = bag.m_41777_();
        // With no space anywhere, removal must change nothing: both the wand and the bag must
        // match their copies taken just before.
        FocusSelection.change(player, InteractionHand.MAIN_HAND, "REMOVE");
        test.m_246336_(ItemStack.m_41728_(wand, before) &&
                ItemStack.m_41728_(bag, saved),
            "Full storage refuses removal without losing current core");
        // Selecting the shared key is expected to take "entry-17", the last slot; extracting it
        // frees slot 17, and the fire focus goes there.
        FocusSelection.change(player, InteractionHand.MAIN_HAND,
            TCItems.EXCAVATION_FOCUS.get().sortingKey(core("any")));
        test.m_246336_(WandFocusItem.attached(wand).m_41783_().m_128461_("audit")
                .equals("entry-17") &&
                ItemStack.m_41728_(FocusPouchItem.contents(bag).get(17), old),
            "Full pouch can swap through the selected slot freed by extraction");
        // One core out and one focus in leaves all 18 slots filled.
        test.m_246336_(FocusPouchItem.contents(bag).stream()
                .filter(s -> !s.m_41619_()).count() == 18L,
            "Exchange preserves full pouch count");
        VelleNix.LOGGER.info("PASS fullPouchAndInventoryKeepFocusOnFailedRemoval: full removal rejection and successful exchange through freed source slot");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void pouchUseOpensCorrectHandServerMenu(GameTestHelper test) {
        // Runs the whole check once for each hand, with a new player each time.
        for (InteractionHand hand : InteractionHand.values()) {
            FakePlayer player = player(test);
            ArrayList<Packet<?>> packets = new ArrayList<>();
            // This connection never sends anything; it records each outgoing packet in the list,
            // so the test can see that the server sent opening traffic.
            Connection connection = new Connection(PacketFlow.SERVERBOUND) {
                @Override
                public void m_129512_(Packet<?> packet) {
                    packets.add(packet);
                }
            };
            // The constructor is called only for its effect of connecting the fake player to the
            // recording connection, which opening a screen needs.
            new ServerGamePacketListenerImpl(player.f_8924_, connection, player);
            ItemStack bag = pouch(core("opening"));
            player.m_21008_(hand, bag);
            InteractionResultHolder<ItemStack> result = TCItems.FOCUS_POUCH.get()
                .m_7203_(player.m_9236_(), player, hand);
            // A fake player's selected hotbar slot starts at 0, so a main-hand pouch locks slot 0;
            // an offhand pouch locks none and reports -1.
            test.m_246336_(result.m_19089_().m_19077_() &&
                    player.f_36096_ instanceof FocusPouchMenu menu && menu.m_6875_(player) &&
                    menu.lockedHotbarSlot() == (hand == InteractionHand.MAIN_HAND ? 0 : -1) &&
                    menu.m_38853_(0).m_7993_().m_41783_().m_128461_("audit").equals("opening"),
                "Actual item use opens correct hand and saved contents");
            test.m_246336_(!packets.isEmpty(), "Server emits opening traffic");
            // Puts the player back on its inventory menu before the other hand is tried.
            player.f_36096_ = player.f_36095_;
        }
        VelleNix.LOGGER.info("PASS pouchUseOpensCorrectHandServerMenu: both item-use hands, saved contents and server opening traffic");
        test.m_177412_();
    }
}
