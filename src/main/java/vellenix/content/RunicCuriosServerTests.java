/*
 * Game tests that equip runic accessories and a vis amulet through real Curios slots on fake
 * players. They check shield capacity, recharge payment, and how the state holds up when the
 * Curios inventory is saved and read back. Helpers build a player with a cleared Curios inventory
 * and insert stacks through the slot handler. Each test then reads results from RunicShieldEvents
 * and WandInventory. The second test covers payment order: the amulet pays first, and an
 * all-or-nothing fallback moves to a discounted inventory wand.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * The holder namespace and the disabled class prefix let each test name the shared
 * "wand_test_empty" template directly.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RunicCuriosServerTests {
    /**
     * Every profile gets a random UUID, so the name is only a label; clearing the Curios inventory
     * keeps earlier accessories from leaking into a new player.
     */
    private static FakePlayer player(GameTestHelper test, String name) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), name));
        CuriosApi.getCuriosInventory(player).resolve().orElseThrow().reset();
        player.f_19797_ = 40;
        return player;
    }

    private static void tick(FakePlayer player) {
        player.m_9240_();
    }

    /**
     * Checks that Curios lists the slot as valid for the stack, then does a real (not simulated)
     * insert whose remainder must be empty, so a full or wrong slot fails the test instead of
     * losing the item.
     */
    private static void equip(GameTestHelper test, FakePlayer player, String slot, int index, ItemStack stack) {
        test.m_246336_(CuriosApi.getItemStackSlots(stack, player).containsKey(slot),
                "Loaded item tag must permit " + slot);
        IDynamicStackHandler stacks = CuriosApi.getCuriosInventory(player).resolve().orElseThrow()
                .getStacksHandler(slot).orElseThrow().getStacks();
        test.m_246336_(stacks.insertItem(index, stack, false).m_41619_(),
                "Actual Curios insertion must succeed");
    }

    @GameTest(template = "wand_test_empty")
    public static void wornRunicUpgradesAndAmuletPaymentSurviveCuriosReload(GameTestHelper test) {
        FakePlayer player = player(test, "RunicCurios");
        // Eighty steps before equipping match the 80-tick default shield wait asserted in the
        // integration tests, so the two steps after equipping can recharge.
        for (int i = 0; i < 80; i++) {
            tick(player);
        }

        // 100 of each primal covers two full 50 centi-vis payments: one now and one after the
        // reload.
        ItemStack amulet = new ItemStack(TCItems.LESSER_VIS_AMULET.get());
        amulet.m_41784_().m_128405_("aer", 100);
        amulet.m_41784_().m_128405_("terra", 100);
        equip(test, player, "necklace", 0, amulet);
        equip(test, player, "ring", 0, new ItemStack(TCItems.runicBauble(RunicBaubleType.CHARGED_RING)));
        equip(test, player, "ring", 1, new ItemStack(TCItems.runicBauble(RunicBaubleType.HEALING_RING)));
        equip(test, player, "belt", 0, new ItemStack(TCItems.runicBauble(RunicBaubleType.KINETIC_GIRDLE)));

        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        player.m_8061_(EquipmentSlot.HEAD, goggles);
        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        player.m_150109_().m_6836_(35, wand);
        // A copy taken before ticking; if the wand still equals it afterwards, the amulet, not the
        // wand, paid.
        ItemStack wandBefore = wand.m_41777_();
        tick(player);
        tick(player);

        RunicShieldState state = RunicShieldEvents.state(player);
        // The reloaded player below wears no goggles yet also reaches 17, so that capacity comes
        // from the necklace, rings and belt alone.
        test.m_246336_(state.maximum() == 17 && state.equipment().charged() == 1
                        && state.equipment().healing() == 1 && state.equipment().kinetic() == 1,
                "Actual four worn slots contribute all capacities and upgrades");
        test.m_246336_(state.charge() == 1, "Actual shield tick must recharge using worn amulet");

        List<ItemStack> worn = WandInventory.wornBaubles(player);
        test.m_246336_(worn.size() == 4 && worn.get(0).m_150930_(TCItems.LESSER_VIS_AMULET.get()),
                "Legacy necklace/rings/belt order");
        // 100 minus the full 50 leaves 50 per primal; a goggles discount would have charged 47 and
        // left 53.
        test.m_246336_(worn.get(0).m_41783_().m_128451_("aer") == 50
                        && worn.get(0).m_41783_().m_128451_("terra") == 50
                        && ItemStack.m_150942_(wand, wandBefore),
                "Amulet precedes inventory wand and pays full cost without goggles discount");

        // Serializes the whole Curios inventory and reads it into a second fake player to imitate
        // a reload.
        Tag saved = CuriosApi.getCuriosInventory(player).resolve().orElseThrow().writeTag().m_6426_();
        FakePlayer loaded = player(test, "RunicCuriosLoad");
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(loaded).resolve().orElseThrow();
        inventory.readTag(saved);
        tick(loaded);
        tick(loaded);
        test.m_246336_(RunicShieldEvents.state(loaded).maximum() == 17
                        && RunicShieldEvents.state(loaded).charge() == 1,
                "Reloaded Curios equipment supplies fresh transient shield state");
        // The amulet came back holding 50 per primal and paid one more full 50, leaving 0.
        test.m_246336_(WandInventory.wornBaubles(loaded).get(0).m_41783_().m_128451_("aer") == 0,
                "Reload preserves stored vis and charges from it");

        // Empties every slot of the three accessory types through the real handler, so the
        // periodic refresh must notice the removal by itself.
        for (String slot : new String[]{"necklace", "ring", "belt"}) {
            IDynamicStackHandler stacks = inventory.getStacksHandler(slot).orElseThrow()
                    .getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                stacks.extractItem(i, 1, false);
            }
        }
        tick(loaded);
        tick(loaded);
        // With nothing worn, capacity falls to 0 and the earlier charge of 1 is clamped down to
        // match.
        test.m_246336_(RunicShieldEvents.state(loaded).maximum() == 0
                        && RunicShieldEvents.state(loaded).charge() == 0,
                "Periodic equipment refresh removes capacity and clamps charge after real slot extraction");
        VelleNix.LOGGER.info("PASS wornRunicUpgradesAndAmuletPaymentSurviveCuriosReload");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void insufficientWornAmuletFallsBackAtomicallyToDiscountedWand(GameTestHelper test) {
        FakePlayer player = player(test, "CuriosFallback");
        ItemStack amulet = new ItemStack(TCItems.LESSER_VIS_AMULET.get());
        amulet.m_41784_().m_128405_("aer", 100);
        // Earth at 49 is one short of the 50 cost, so the amulet cannot pay in full.
        amulet.m_41784_().m_128405_("terra", 49);
        equip(test, player, "necklace", 0, amulet);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(TCItems.GOGGLES.get()));
        ItemStack wand = TCItems.CASTING_WAND.get()
                .create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        player.m_150109_().m_6836_(35, wand);
        tick(player);
        tick(player);

        Aspect air = TCAspects.catalog().require("aer");
        Aspect earth = TCAspects.catalog().require("terra");
        int before = TCItems.CASTING_WAND.get().vis(wand, air);
        Map<Aspect, Integer> costs = Map.of(air, 50, earth, 50);
        ItemStack stored = WandInventory.wornBaubles(player).get(0);
        ItemStack snapshot = stored.m_41777_();
        // Both primals cost 50; the amulet has enough air but not enough earth, so the entire
        // payment must move to the wand.
        test.m_246336_(WandInventory.consume(player, costs),
                "Insufficient worn amulet falls back to inventory wand");
        // Matching the copy shows air stayed at 100 and was not debited before earth came up
        // short.
        test.m_246336_(ItemStack.m_150942_(stored, snapshot),
                "Amulet failure cannot partially debit air");
        // 50 less the goggles' five percent is 47.5, truncated to 47 per primal.
        test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, air) == before - 47
                        && TCItems.CASTING_WAND.get().vis(wand, earth) == before - 47,
                "Fallback wand applies actual worn goggles discount");

        // With the wand gone from slot 35, only the short amulet remains, so payment must fail
        // without touching it.
        player.m_150109_().m_6836_(35, ItemStack.f_41583_);
        test.m_246336_(!WandInventory.consume(player, costs)
                        && ItemStack.m_150942_(stored, snapshot),
                "No donor leaves all stored vis unchanged");
        VelleNix.LOGGER.info("PASS insufficientWornAmuletFallsBackAtomicallyToDiscountedWand");
        test.m_177412_();
    }
}
