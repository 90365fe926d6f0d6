/*
 * Game tests for how vis is supplied and drawn. They cover two nodes pooled through
 * VisNetwork.drain, a relay choosing between a node and a nearer relay as parent, and a workbench
 * charger filling a wand. Nodes are set up through supply, which gives every primal an aura of
 * amount squared and ticks once, so each primal's budget equals amount. Every test asserts exact
 * vis counts and removes its blocks in a finally block, even when an assertion fails.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisSupplyServerTests {
    /**
     * Places an energized node with update flag 2 and returns its block entity through a cast.
     */
    private static EnergizedNodeBlockEntity source(GameTestHelper test, BlockPos pos) {
        test.m_177100_().m_7731_(pos, TCArcane.ENERGIZED_NODE.get()
            .m_49966_(), 2);
        return (EnergizedNodeBlockEntity) test.m_177100_().m_7702_(pos);
    }

    /**
     * An aura of amount² gives a per-tick budget of amount for each primal. For example, 7 gives
     * 49 and a budget of 7. Tests call this again at the start of each loop pass to restore the
     * full budget.
     */
    private static void supply(EnergizedNodeBlockEntity node, int amount) {
        AspectAmounts aura = new AspectAmounts();
        for (Aspect aspect : TCAspects.catalog().primals()) {
            aura.add(aspect, amount * amount);
        }
        node.configure(aura, AuraNodeType.NORMAL, null, "supply-audit");
        node.tick();
    }

    @GameTest(template = "wand_test_empty")
    public static void visMultipleSourcesConserveCombinedBudget(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        // Two nodes, 3 blocks to either side of the drain point, with budgets of 7 and 11 per
        // primal.
        EnergizedNodeBlockEntity a = source(test, pos.m_122013_(3));
        EnergizedNodeBlockEntity b = source(test, pos.m_122020_(3));
        Aspect air = TCAspects.catalog().require("aer");
        try {
            // 0 and 1 test the empty and minimal requests. 7 and 8 straddle the smaller node's
            // budget, and 18 and 19 straddle the combined budget of 7 + 11.
            for (int request : new int[]{0, 1, 7, 8, 18, 19}) {
                supply(a, 7);
                supply(b, 11);
                // A request for a non-primal aspect must return 0 and leave both budgets full for
                // the request below.
                test.m_246336_(VisNetwork.drain(level, pos,
                        TCAspects.catalog().require("fames"), 10) == 0,
                    "Compound request rejected without debit");
                // The request is capped at the combined 18, so a request of 19 drains 18.
                int drained = VisNetwork.drain(level, pos, air, request);
                test.m_246336_(drained == Math.min(18, request),
                    "Multiple roots combine up to requested total");
                // Consuming up to 100 from each node empties what remains. The sum must equal 18
                // minus the amount drained; for example, a request of 8 leaves 10.
                test.m_246336_(a.consumeVis(air, 100)
                        + b.consumeVis(air, 100) == 18 - drained,
                    "Exact combined source budget conserved independent of "
                        + "source ordering");
                // Every budget is now empty, so even 1 more returns 0 within the same tick.
                test.m_246336_(VisNetwork.drain(level, pos, air, 1) == 0,
                    "Repeated same-tick drain cannot duplicate budget");
            }
            VelleNix.LOGGER.info("PASS visMultipleSourcesConserveCombinedBudget: "
                + "six request boundaries and source conservation");
            test.m_177412_();
        } finally {
            level.m_7731_(a.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(b.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void visParentSelectionPreservesLegacySourceBias(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        EnergizedNodeBlockEntity root = source(test, pos);
        supply(root, 10);
        // The relay sits 3 blocks along the test axis and one block off it. Children placed at 4
        // and 5 are then 1 or 2 steps along and one across from it.
        BlockPos relayPos = pos.m_122030_(3).m_122012_();
        level.m_7731_(relayPos, TCArcane.VIS_RELAY.get().m_49966_(), 2);
        VisRelayBlockEntity relay = (VisRelayBlockEntity)
            level.m_7702_(relayPos);
        // The relay links to the root before any child appears, so it is a candidate parent.
        relay.tickNetwork();

        try {
            for (int x : new int[]{4, 5}) {
                BlockPos childPos = pos.m_122030_(x);
                level.m_7731_(childPos, TCArcane.VIS_RELAY.get()
                    .m_49966_(), 2);
                VisRelayBlockEntity child = (VisRelayBlockEntity)
                    level.m_7702_(childPos);
                child.tickNetwork();
                // A source scores distance² minus 16 and a relay scores distance². At x=4 the
                // source scores 16−16 = 0 against the relay's 1+1 = 2, so the source wins. At x=5
                // the source scores 25−16 = 9 against the relay's 4+1 = 5, so the relay wins.
                test.m_246336_(child.parent() == (x == 4 ? root : relay),
                    "Source score distance squared minus sixteen competes "
                        + "with closer relay at x=" + x);
                // The child is removed and the root and relay are re-ticked so the next child is
                // judged against the same two candidates.
                level.m_7731_(childPos, Blocks.f_50016_.m_49966_(), 2);
                root.tickNetwork();
                relay.tickNetwork();
            }
            VelleNix.LOGGER.info("PASS visParentSelectionPreservesLegacySourceBias: "
                + "source score 0 beats relay 2; source score 9 loses to relay 5");
            test.m_177412_();
        } finally {
            for (int x : new int[]{4, 5}) {
                level.m_7731_(pos.m_122030_(x), Blocks.f_50016_.m_49966_(), 2);
            }
            level.m_7731_(relayPos, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void workbenchChargerLimitsEachPrimalAndUsesOnlyWandSlot(
            GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        EnergizedNodeBlockEntity node = source(test, pos.m_122030_(4));
        level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 2);
        ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity)
            level.m_7702_(pos);
        level.m_7731_(pos.m_7494_(), TCArcane.WORKBENCH_CHARGER.get()
            .m_49966_(), 2);
        WorkbenchChargerBlockEntity charger = (WorkbenchChargerBlockEntity)
            level.m_7702_(pos.m_7494_());

        try {
            // Room is the free space below capacity in each primal. 0 means full, 2 and 5 fit
            // within one callback's limit of 5, 6 exceeds it, and 20 exceeds the node's budget of
            // 10.
            for (int room : new int[]{0, 2, 5, 6, 20}) {
                supply(node, 10);
                ItemStack wand = TCItems.CASTING_WAND.get().create(
                    WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
                int capacity = TCItems.CASTING_WAND.get().capacity(wand);
                for (Aspect aspect : TCAspects.catalog().primals()) {
                    // Fills each primal to capacity minus room before the wand goes into workbench
                    // slot 10.
                    wand.m_41784_().m_128405_(aspect.tag(), capacity - room);
                }
                table.m_6836_(10, wand);
                charger.tick();
                test.m_246336_(charger.root() == node,
                    "Actual charger joins source network");
                for (Aspect aspect : TCAspects.catalog().primals()) {
                    // The first charger tick adds min(room, 5) per primal. For example, room 6
                    // gains 5.
                    test.m_246336_(TCItems.CASTING_WAND.get()
                            .vis(wand, aspect) == capacity - room
                            + Math.min(room, 5),
                        "First callback adds at most five centivis per primal");
                }
                charger.tick();
                for (Aspect aspect : TCAspects.catalog().primals()) {
                    // After the second tick the total gain is min(room, 10). For example, room 6
                    // gains 6 and room 20 gains 10 once the budget of 10 runs out.
                    test.m_246336_(TCItems.CASTING_WAND.get()
                            .vis(wand, aspect) == capacity - room
                            + Math.min(room, 10),
                        "Second callback stops at capacity or exhausted budget");
                    // The node keeps whatever the wand did not take. For example, room 2 leaves 10
                    // − 2 = 8.
                    test.m_246336_(node.consumeVis(aspect, 100)
                            == 10 - Math.min(room, 10),
                        "Charger only drains charge actually stored");
                }
            }

            supply(node, 10);
            ItemStack misplaced = TCItems.CASTING_WAND.get().create(
                WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, false);
            // A plain item fills slot 10 and the wand sits in slot 0, so neither may be charged
            // and every primal budget must stay at 10.
            table.m_6836_(10, new ItemStack(Items.f_42329_));
            table.m_6836_(0, misplaced);
            charger.tick();
            for (Aspect aspect : TCAspects.catalog().primals()) {
                test.m_246336_(TCItems.CASTING_WAND.get().vis(misplaced, aspect) == 0
                        && node.consumeVis(aspect, 100) == 10,
                    "Only slot ten is a charge target; ordinary items consume nothing");
            }
            VelleNix.LOGGER.info("PASS workbenchChargerLimitsEachPrimalAndUsesOnlyWandSlot: "
                + "five capacity boundaries, six primals, two callbacks and "
                + "inventory targeting");
            test.m_177412_();
        } finally {
            table.m_6211_();
            level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(node.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
