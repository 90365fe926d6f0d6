/*
 * Game tests for automatic vis repair of damaged gear that carries the repair enchantment. The
 * helpers build a survival fake player, damaged enchanted stacks and charged casting wands. One
 * test drives VisRepair.tick with chosen tick numbers and phases to check timing and which slots
 * are repaired. The other calls VisRepair.repair directly to check which wand pays, how much it
 * pays, and that a wand that cannot cover the whole cost pays nothing. Each test finishes through
 * passed, which logs the test name and marks success.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisRepairServerTests {
    /**
     * Each call gets a new random profile id. The player is put in survival because the cadence
     * test later switches to creative and expects repair to stop.
     */
    private static FakePlayer player(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(),
            new GameProfile(UUID.randomUUID(), "RepairTest"));
        player.m_143403_(GameType.SURVIVAL);
        return player;
    }

    /**
     * Every stack starts at damage 10 so the assertions can read repair as the drop from 10. The
     * rank is the repair enchantment level, which the payment test shows is capped at two points
     * per repair.
     */
    private static ItemStack damaged(Item item, int rank) {
        ItemStack stack = new ItemStack(item);
        stack.m_41721_(10);
        stack.m_41663_(TCEnchantments.REPAIR.get(), rank);
        return stack;
    }

    /**
     * Wands from here carry enough charge for at least one full repair of the pickaxe, as the
     * payment test shows when the earlier wand covers the whole cost.
     */
    private static ItemStack wand() {
        return TCItems.CASTING_WAND.get().create(
            WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
    }

    /**
     * Writes the chosen time into the player's tick counter before firing a single player tick
     * event, so VisRepair sees exactly that tick number and phase.
     */
    private static void tick(FakePlayer player, int time, TickEvent.Phase phase) {
        player.f_19797_ = time;
        VisRepair.tick(new TickEvent.PlayerTickEvent(phase, player));
    }

    @GameTest(template = "wand_test_empty")
    public static void visRepairInventoryCadenceAndExclusions(GameTestHelper test) {
        FakePlayer player = player(test);
        ItemStack hotbar = damaged(
            TCItems.tool(ThaumiumToolType.PICKAXE), 2);
        ItemStack stored = hotbar.m_41777_();
        ItemStack helmet = damaged(
            TCItems.armor(ThaumiumArmorType.HELMET), 1);
        ItemStack harness = damaged(TCItems.HOVER_HARNESS.get(), 2);
        ItemStack ordinary = damaged(Items.f_42385_, 2);
        // Slot 0 is in the hotbar and slot 9 is in main storage, so the copy at 9 is the same
        // pickaxe placed where repair must ignore it.
        player.m_150109_().m_6836_(0, hotbar);
        player.m_150109_().m_6836_(9, stored);
        player.m_150109_().m_6836_(1, harness);
        player.m_150109_().m_6836_(2, ordinary);
        player.m_150109_().m_6836_(35, wand());
        player.m_8061_(EquipmentSlot.HEAD, helmet);

        // The end of tick 39 and the start of tick 40 both fall outside the repair moment, so all
        // damage must still read 10 afterwards.
        tick(player, 39, TickEvent.Phase.END);
        tick(player, 40, TickEvent.Phase.START);
        test.m_246336_(hotbar.m_41773_() == 10
                && helmet.m_41773_() == 10,
            "Only the end of every fortieth tick repairs");
        // Damage drops by the enchantment rank: the rank-2 pickaxe goes from 10 to 8 and the
        // rank-1 helmet from 10 to 9.
        tick(player, 40, TickEvent.Phase.END);
        test.m_246336_(hotbar.m_41773_() == 8
                && helmet.m_41773_() == 9,
            "Hotbar and worn armor repair at their enchantment rank");
        test.m_246336_(stored.m_41773_() == 10
                && harness.m_41773_() == 10
                && ordinary.m_41773_() == 10,
            "Main storage, carried harness and non-repairable tools are excluded");
        // Tick 80 is another repair moment, but in creative mode damage stays at 8 and 9.
        player.m_143403_(GameType.CREATIVE);
        tick(player, 80, TickEvent.Phase.END);
        test.m_246336_(hotbar.m_41773_() == 8
                && helmet.m_41773_() == 9,
            "Creative players do not pay for automatic repair");
        passed(test, "cadence-and-exclusions");
    }

    @GameTest(template = "wand_test_empty")
    public static void visRepairPaymentOrderAtomicityAndRank(
            GameTestHelper test) {
        FakePlayer player = player(test);
        ItemStack tool = damaged(
            TCItems.tool(ThaumiumToolType.PICKAXE), 5);
        // Two identical wands: the one in slot 10 comes earlier in inventory order than the one in
        // slot 35.
        ItemStack lower = wand();
        ItemStack higher = wand();
        player.m_150109_().m_6836_(10, lower);
        player.m_150109_().m_6836_(35, higher);
        ItemStack lowerBefore = lower.m_41777_();
        ItemStack higherBefore = higher.m_41777_();
        // Looks up the pickaxe's base aspect cost and reduces it to primals by summing. More than
        // one primal is required so the all-or-nothing check below has a second aspect that must
        // stay untouched.
        AspectAmounts base = ItemAspects.baseSession()
            .base("thaumcraft:thaumium_pickaxe")
            .orElseThrow();
        AspectAmounts primals = TCAspects.catalog()
            .toPrimals(base, AspectCatalog.Reduction.SUM);
        test.m_246336_(primals.size() > 1,
            "Fixture requires a real multi-aspect recipe cost");

        // Rank 5 still repairs only 2 points, from 10 to 8. The slot-35 wand pays, while the
        // slot-10 wand stays equal to its copy.
        VisRepair.repair(tool, player);

        test.m_246336_(tool.m_41773_() == 8
                && ItemStack.m_150942_(lower, lowerBefore),
            "Rank clamps at two and reverse inventory order chooses the last wand");
        for (Aspect aspect : primals.aspects()) {
            // The expected cost per aspect is floor(sqrt(2 × amount)) × 2. For example, an amount
            // of 8 gives sqrt(16) = 4 and a cost of 8 centivis.
            int oldCost = (int) Math.sqrt(primals.amount(aspect) * 2.0) * 2;
            test.m_246336_(
                TCItems.CASTING_WAND.get().vis(higherBefore, aspect)
                    - TCItems.CASTING_WAND.get().vis(higher, aspect) == oldCost,
                "Repair costs use base aspects and centivis without scan "
                    + "enchantment bonuses");
        }
        // Zeroing one primal in the later wand and emptying slot 10 leaves no wand able to pay the
        // full cost, so damage and charge must both stay unchanged.
        Aspect missing = primals.aspects().iterator().next();
        higher.m_41784_().m_128405_(missing.tag(), 0);
        player.m_150109_().m_6836_(10, ItemStack.f_41583_);
        ItemStack insufficient = higher.m_41777_();
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 8
                && ItemStack.m_150942_(higher, insufficient),
            "One missing component leaves all charge and durability unchanged");

        // With the earlier wand back, the later wand, which cannot cover the cost, is skipped. The
        // earlier wand pays everything and damage drops from 8 to 6.
        player.m_150109_().m_6836_(10, lower);
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 6
                && ItemStack.m_150942_(higher, insufficient)
                && !ItemStack.m_150942_(lower, lowerBefore),
            "An insufficient later wand is untouched while the earlier wand "
                + "pays the complete cost");

        // At damage 1 a two-point repair would go below zero, so the result is clamped at 0.
        tool.m_41721_(1);
        VisRepair.repair(tool, player);
        test.m_246336_(tool.m_41773_() == 0,
            "Repair clamps at zero damage");
        // A further call on the now undamaged tool must leave the paying wand equal to this copy.
        ItemStack paid = lower.m_41777_();
        VisRepair.repair(tool, player);
        test.m_246336_(ItemStack.m_150942_(lower, paid),
            "Undamaged equipment never consumes charge");
        passed(test, "payment-order-atomicity-rank");
    }

    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Vis repair PASS: {}", name);
        test.m_177412_();
    }
}
