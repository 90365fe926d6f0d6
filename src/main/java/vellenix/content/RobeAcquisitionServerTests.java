/*
 * Game tests that hold the robe pieces and enchanted fabric to fixed expected numbers on a live
 * server level. For each robe piece, the first test checks the registered material values, rarity,
 * discount and repair material. It then runs VisRepair ticks with the robe worn, in the hotbar and
 * in storage, while a charged wand sits in the inventory. The second test places an arcane
 * workbench and crafts nineteen variants through the real menu, checking the research gate, the
 * empty-wand gate, exact vis debits and ingredient use across one click and one shift-click.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RobeAcquisitionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void ordinaryRobeEquipmentAndRepairUseLegacyParameters(GameTestHelper t) {
        var player = new FakePlayer(t.m_177100_(), new GameProfile(UUID.randomUUID(), "RobeEquipment"));
        player.m_143403_(GameType.SURVIVAL);
        var parts = new RobeArmorItem[]{
                TCItems.ROBE_CHEST.get(),
                TCItems.ROBE_LEGS.get(),
                TCItems.ROBE_BOOTS.get()};
        // These arrays are indexed in the same order as parts: chest, legs, boots.
        int[] durability = {400, 375, 325};
        int[] defense = {3, 2, 1};
        int[] discount = {2, 2, 1};
        for (int index = 0; index < parts.length; index++) {
            var item = parts[index];
            var stack = new ItemStack(item);
            // Starting at 10 damage leaves room to watch each repair step of 2: first 10, then 8,
            // then 6.
            stack.m_41721_(10);
            t.m_246336_(stack.m_41776_() == durability[index]
                    && item.m_40404_() == defense[index] && item.m_6473_() == 25
                    && item.m_40405_() == 0.0F, "Registered SPECIAL material parameters");
            t.m_246336_(stack.m_41791_() == Rarity.UNCOMMON
                    && RunicGear.charge(stack) == 0
                    && item.visDiscount(stack, player, null) == discount[index],
                    "Legacy rarity, zero intrinsic runic shield and discount");
            t.m_246336_(item.m_6832_(stack, new ItemStack(TCItems.material(MaterialType.FABRIC)))
                    && !item.m_6832_(stack, new ItemStack(Items.f_42454_)),
                    "Only enchanted fabric is the legacy repair material");
            // Each piece is equipped in its own armor slot, so it counts as worn for the first two
            // repair ticks.
            player.m_8061_(item.m_40402_(), stack);
            player.m_9240_();
            // The tick counter is set to 40 before every repair tick, so each tick runs with the
            // same counter value.
            player.f_19797_ = 40;
            // Without the Repair enchantment the damage must stay at 10 even though the robe is
            // worn.
            VisRepair.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            t.m_246336_(stack.m_41773_() == 10,
                    "Ordinary robes do not repair without Repair enchantment");
            stack.m_41663_(TCEnchantments.REPAIR.get(), 2);
            var wand = TCItems.CASTING_WAND.get()
                    .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
            // The wand goes in inventory slot 35 and is copied before the tick, so the vis it
            // loses can be measured per primal.
            player.m_150109_().m_6836_(35, wand);
            var wandBefore = wand.m_41777_();
            VisRepair.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            t.m_246336_(stack.m_41773_() == 8, "Equipped robe repairs exactly enchantment rank");
            var id = ForgeRegistries.ITEMS.getKey(item).toString();
            // The expected payment comes from the item's registered base aspects, reduced to
            // primals by summing.
            var aspects = ItemAspects.baseSession().base(id).orElseThrow();
            var primals = TCAspects.catalog().toPrimals(aspects, AspectCatalog.Reduction.SUM);
            t.m_246336_(!primals.isEmpty(), "Real robe aspect definition supplies repair payment");
            for (var primal : TCAspects.catalog().primals()) {
                // Per primal, base is twice the truncated root of twice the amount, then the
                // discount percent is taken off and truncated. Example: amount 8 gives sqrt(16) =
                // 4 and base 8; with discount 2 that is 8 × 0.98 = 7.84, so 7 is expected. An
                // amount of 0 expects 0.
                int base = (int) Math.sqrt(primals.amount(primal) * 2.0) * 2;
                int expected = (int) (base * (1.0f - discount[index] / 100.0f));
                t.m_246336_(TCItems.CASTING_WAND.get().vis(wandBefore, primal)
                        - TCItems.CASTING_WAND.get().vis(wand, primal) == expected,
                        "Base-aspect repair cost still receives worn equipment discount through old consumeAllVis");
            }
            // The robe is taken off and placed in slot 0, to show that a hotbar stack still
            // repairs and still draws vis.
            player.m_8061_(item.m_40402_(), ItemStack.f_41583_);
            player.m_9240_();
            player.f_19797_ = 40;
            player.m_150109_().m_6836_(0, stack);
            wandBefore = wand.m_41777_();
            VisRepair.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            t.m_246336_(stack.m_41773_() == 6 && !ItemStack.m_41728_(wandBefore, wand),
                    "Repairable ordinary robes also repair in hotbar");
            player.m_150109_().m_6836_(0, ItemStack.f_41583_);
            // In slot 9 the damage must stay at 6 and the wand must still match its copy.
            player.m_150109_().m_6836_(9, stack);
            wandBefore = wand.m_41777_();
            VisRepair.tick(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            t.m_246336_(stack.m_41773_() == 6 && ItemStack.m_41728_(wandBefore, wand),
                    "Stored robe does not trigger repair");
            // Clearing slot 9 leaves no robe anywhere before the next piece is tested.
            player.m_150109_().m_6836_(9, ItemStack.f_41583_);
        }
        VelleNix.LOGGER.info(
                "PASS ordinaryRobeEquipmentAndRepairUseLegacyParameters: three pieces, worn/hotbar/storage and real aspect payment");
        t.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void enchantedFabricAndRobesUseActualWorkbenchTransactions(GameTestHelper t) {
        var level = t.m_177100_();
        // The workbench position is relative to the test structure, and the same position is set
        // back to a plain block after the loop.
        var origin = t.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(origin, TCArcane.BLOCK.get().m_49966_(), 3);
        var arcane = (ArcaneWorkbenchBlockEntity) level.m_7702_(origin);
        // Each of the sixteen wool items feeds one fabric variant. Variants 16, 17 and 18 craft
        // the chest, legs and boots instead, which makes 19 iterations.
        var variantWool = new Item[]{
                Items.f_41870_, Items.f_41871_, Items.f_41872_, Items.f_41873_,
                Items.f_41874_, Items.f_41875_, Items.f_41876_, Items.f_41877_,
                Items.f_41878_, Items.f_41932_, Items.f_41933_, Items.f_41934_,
                Items.f_41935_, Items.f_41936_, Items.f_41937_, Items.f_41938_};
        var fabric = TCItems.material(MaterialType.FABRIC);
        for (int variant = 0; variant < 19; variant++) {
            // A new fake player each iteration starts without the research, so the gate check
            // repeats for every variant.
            var crafter = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "RobeAcquire"));
            crafter.m_6034_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5);
            crafter.m_143403_(GameType.SURVIVAL);
            // Slots 0 to 10 are emptied so leftovers from the previous variant cannot count. Slots
            // 0 to 8 form the grid and slot 10 holds the wand.
            for (int slot = 0; slot < 11; slot++) {
                arcane.m_6836_(slot, ItemStack.f_41583_);
            }
            String pattern;
            Item result;
            Map<String, Integer> cost;
            if (variant < 16) {
                pattern = " S SCS S ";
                result = fabric;
                // Costs are keyed by primal tag; the checks below expect 100 vis per unit for each
                // craft.
                cost = Map.of("aer", 1, "terra", 1, "ignis", 1, "aqua", 1, "ordo", 1, "perditio", 1);
            } else if (variant == 16) {
                pattern = "I IIIIIII";
                result = TCItems.ROBE_CHEST.get();
                cost = Map.of("aer", 5);
            } else if (variant == 17) {
                pattern = "IIII II I";
                result = TCItems.ROBE_LEGS.get();
                cost = Map.of("aqua", 5);
            } else {
                pattern = "   I II I";
                result = TCItems.ROBE_BOOTS.get();
                cost = Map.of("terra", 3);
            }
            for (int slot = 0; slot < 9; slot++) {
                char symbol = pattern.charAt(slot);
                if (symbol != ' ') {
                    // Each ingredient slot gets 2 items, so exactly two crafts are possible.
                    arcane.m_6836_(slot, new ItemStack(symbol == 'S' ? Items.f_42401_
                            : symbol == 'C' ? variantWool[variant] : fabric, 2));
                }
            }
            var wand = TCItems.CASTING_WAND.get()
                    .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
            arcane.m_6836_(10, wand);
            var menu = new ArcaneWorkbenchMenu(1, crafter.m_150109_(), arcane);
            // The menu becomes the player's open container for the clicks and is restored in
            // finally, so a failed assertion still resets it.
            crafter.f_36096_ = menu;
            try {
                // The value read before the click is compared after it; equality shows the click
                // took nothing from the workbench.
                var noResearch = arcane.m_187482_();
                // Clicking menu slot 0 without the research must leave nothing carried.
                menu.m_150399_(0, 0, ClickType.PICKUP, crafter);
                t.m_246336_(menu.m_142621_().m_41619_() && noResearch.equals(arcane.m_187482_()),
                        "Research gate blocks materials and vis: " + variant);
                KnowledgeSavedData.get(crafter.f_8924_)
                        .update(crafter.m_20148_(), serial -> 0, knowledge -> {
                            knowledge.rememberResearch("ENCHFABRIC");
                            return null;
                        });
                // With the last argument false the same wand is built without vis, so the recipe
                // shows a preview but must not complete.
                var emptyWand = TCItems.CASTING_WAND.get()
                        .create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, false);
                arcane.m_6836_(10, emptyWand);
                menu.refresh();
                noResearch = arcane.m_187482_();
                menu.m_150399_(0, 0, ClickType.PICKUP, crafter);
                t.m_246336_(menu.m_142621_().m_41619_() && !menu.preview().m_41619_()
                        && noResearch.equals(arcane.m_187482_()),
                        "Insufficient vis shows preview without transaction");
                arcane.m_6836_(10, wand);
                menu.refresh();
                menu.m_150399_(0, 0, ClickType.PICKUP, crafter);
                t.m_246336_(menu.m_142621_().m_150930_(result) && menu.m_142621_().m_41613_() == 1,
                        "Actual loaded recipe output: " + variant);
                // Example: the robe chest costs aer 5, so after one craft aer must be capacity
                // minus 500. Every other primal stays at capacity because missing tags default to
                // 0.
                for (var primal : TCAspects.catalog().primals()) {
                    t.m_246336_(TCItems.CASTING_WAND.get().vis(wand, primal)
                            == TCItems.CASTING_WAND.get()
                            .capacity(wand) - 100 * cost.getOrDefault(primal.tag(), 0),
                            "Exact legacy vis cost " + variant + " " + primal.tag());
                }
                // Each filled slot drops from 2 to 1, and blank slots stay empty.
                for (int slot = 0; slot < 9; slot++) {
                    t.m_246336_(arcane.m_8020_(slot).m_41613_() == (pattern.charAt(slot) == ' ' ? 0 : 1),
                            "Ingredients debit once");
                }
                // Clearing the carried stack makes the shift-click result the only copy counted in
                // the inventory.
                menu.m_142503_(ItemStack.f_41583_);
                menu.m_150399_(0, 0, ClickType.QUICK_MOVE, crafter);
                t.m_246336_(crafter.m_150109_().m_18947_(result) == 1,
                        "Shift-click crafts remaining set exactly once");
                for (int slot = 0; slot < 9; slot++) {
                    t.m_246336_(arcane.m_8020_(slot).m_41619_(), "Second craft exhausts ingredients");
                }
                // After two crafts the debit doubles: fabric takes 200 of each of its six primals,
                // and the boots take 600 terra.
                for (var primal : TCAspects.catalog().primals()) {
                    t.m_246336_(TCItems.CASTING_WAND.get().vis(wand, primal)
                            == TCItems.CASTING_WAND.get()
                            .capacity(wand) - 200 * cost.getOrDefault(primal.tag(), 0),
                            "Shift craft pays once");
                }
            } finally {
                crafter.f_36096_ = crafter.f_36095_;
            }
        }
        level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 3);
        VelleNix.LOGGER.info(
                "PASS enchantedFabricAndRobesUseActualWorkbenchTransactions: 16 wool variants, 3 robes, 38 crafts with research and vis gates");
        t.m_177412_();
    }
}
