/*
 * Server game tests that build stabilizer and converter setups in a real level and check each step
 * with the helper's assertions, marking the test passed only after every check. The first finds
 * the advanced stabilizer infusion through the recipe manager and checks its cost, research gate,
 * component matching, result, and the lock strength of both stabilizer blocks. The second runs a
 * converter through charging, an NBT reload, power loss, conversion, cooldown and reversion for
 * each node type with no modifier and with three modifiers. The third checks an energized node's
 * per-aspect supply, the spread for unstable nodes, and a consumption budget that refills once per
 * world tick.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

/**
 * Registers these tests under the namespace given here, and looks up template names as written
 * rather than prefixed with the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NodeConversionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void advancedNodeStabilizerInfusionIsObtainable(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ItemStack center = new ItemStack((ItemLike)TCItems.NODE_STABILIZER.get());
        List<ItemStack> components = new ArrayList<>();
        // Two rounds of the same four items give eight stacks, and four of them are the same
        // vanilla item, so the removal check further down shows that duplicates are counted and
        // not just looked up.
        for (int repeat = 0; repeat < 2; repeat++)
            for (Item component : List.of(TCItems.NITOR.get(), Items.f_42153_, (Item)TCItems.ALUMENTUM.get(), Items.f_42153_))
                components.add(new ItemStack(component));

        // The research predicate accepts only this key, so the recipe must ask for exactly this
        // research to be found.
        InfusionRecipe.Input input = new InfusionRecipe.Input(center, components, key -> key.equals("NODESTABILIZERADV"));
        InfusionRecipe recipe = InfusionRecipe.find(level, input)
                .orElseThrow(() -> new AssertionError("Advanced stabilizer has a loaded, usable infusion recipe"));
        helper.m_246336_(recipe.m_6423_().equals(ResourceLocation.parse("thaumcraft:infusion/advanced_node_stabilizer")),
                "Correct recipe selected through real recipe manager");

        AspectAmounts expected = new AspectAmounts()
                .add(TCAspects.catalog().require("auram"), 32)
                .add(TCAspects.catalog().require("praecantatio"), 16)
                .add(TCAspects.catalog().require("ordo"), 16)
                .add(TCAspects.catalog().require("potentia"), 16);
        InfusionRecipe.Plan plan = recipe.plan(center);
        // The plan must carry instability 10, the four aspect costs built above, and one entry for
        // each of the eight pedestal stacks.
        helper.m_246336_(plan.instability() == 10 && plan.aspects().view().equals(expected.view()) && plan.components().size() == 8,
                "Old instability, four costs and eight pedestal entries");

        ItemStack output = recipe.m_5874_(input, level.m_9598_());
        helper.m_246336_(output.m_150930_(TCItems.ADVANCED_NODE_STABILIZER.get()) && output.m_41613_() == 1,
                "Infusion produces one advanced stabilizer");
        // The same stacks with a predicate that refuses every key must not match, so the research
        // gate is checked inside matching itself.
        helper.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, components, key -> false), level),
                "Research is required");
        // Reversing the list changes only the order, so a match here shows that matching ignores
        // pedestal order.
        Collections.reverse(components);
        helper.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(center, components, key -> true), level),
                "Pedestal ordering may differ");
        // After this, seven stacks remain and one duplicate is short.
        components.remove(0);
        helper.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, components, key -> true), level),
                "Missing even one repeated component prevents infusion");

        BlockPos pos = helper.m_177449_(new BlockPos(3, 3, 3));
        // Placing each stabilizer at the same spot replaces the block entity, so each cast reads
        // the lock of the block just set: one for the basic block, two for the advanced one.
        level.m_7731_(pos, TCArcane.NODE_STABILIZER.get().m_49966_(), 18);
        helper.m_246336_(((NodeStabilizerBlockEntity)level.m_7702_(pos)).lockStrength() == 1, "Original stabilizer lock is one");
        level.m_7731_(pos, TCArcane.ADVANCED_NODE_STABILIZER.get().m_49966_(), 18);
        helper.m_246336_(((NodeStabilizerBlockEntity)level.m_7702_(pos)).lockStrength() == 2,
                "Obtainable upgraded device exposes advanced lock two");
        VelleNix.LOGGER.info("PASS advancedNodeStabilizerInfusionIsObtainable: loaded recipe, research, components, cost, result and lock strengths");
        helper.m_177412_();
    }

    /**
     * Every tick in this test is a direct call to tick, so the whole run finishes inside one call
     * and the timeout does not limit the loops.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void nodeConversionCyclesPreserveCapacityAndTiming(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(3, 4, 3));
        BlockPos converterPos = pos.m_7494_();
        Aspect air = TCAspects.catalog().require("aer");
        Aspect light = TCAspects.catalog().require("lux");
        Aspect earth = TCAspects.catalog().require("terra");
        // 100 + 64 + 25 gives 189 units of current vis, and this same amount is the capacity that
        // must survive each round trip.
        AspectAmounts values = new AspectAmounts().add(air, 100).add(light, 64).add(earth, 25);
        int cases = 0;

        for (AuraNodeType type : AuraNodeType.values()) {
            // Null stands for a node with no modifier.
            List<AuraNodeModifier> modifiers = Arrays.asList(null, AuraNodeModifier.BRIGHT, AuraNodeModifier.PALE, AuraNodeModifier.FADING);
            for (AuraNodeModifier modifier : modifiers) {
                // Each case first clears the power spot east of the converter, the converter and
                // the node, so no entity from the previous case carries over.
                level.m_7731_(converterPos.m_122029_(), Blocks.f_50016_.m_49966_(), 18);
                level.m_7731_(converterPos, Blocks.f_50016_.m_49966_(), 18);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                // The stabilizer goes under the node, which puts it two blocks below the
                // converter, where hasStabilizer looks.
                level.m_7731_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get().m_49966_(), 18);
                level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 18);
                AuraNodeBlockEntity ordinary = (AuraNodeBlockEntity)level.m_7702_(pos);
                ordinary.configure(values, type, modifier, "before-conversion", false);
                level.m_7731_(converterPos, TCArcane.NODE_CONVERTER.get().m_49966_(), 18);
                NodeConverterBlockEntity converter = (NodeConverterBlockEntity)level.m_7702_(converterPos);
                // The first check turns the starting count of -1 into 0; with nothing powered the
                // status stays idle.
                converter.checkStatus();
                helper.m_246336_(converter.status() == 0 && converter.count() == 0,
                        "No power means idle");

                // Setting the power block and then notifying neighbours is expected to move the
                // converter to charging without any direct checkStatus call.
                level.m_7731_(converterPos.m_122029_(), Blocks.f_50330_.m_49966_(), 18);
                level.m_46672_(converterPos.m_122029_(), Blocks.f_50330_);
                helper.m_246336_(converter.status() == 1 && converter.count() == 0
                                && converter.hasStabilizer(),
                        "Real power notification begins charging");
                // One charging step takes one unit of current vis, so 189 drops to 188 while the
                // node's capacity stays as configured.
                converter.tick();
                helper.m_246336_(converter.count() == 1 && ordinary.aspects().total() == 188L,
                        "One charging tick takes one current vis, not capacity");

                // 436 more ticks bring the count from 1 to 437.
                for (int tick = 1; tick < 437; tick++)
                    converter.tick();
                // The state is saved, loaded into a new entity, and swapped into the level, so the
                // later checks run against the reloaded converter.
                CompoundTag saved = converter.m_187482_();
                NodeConverterBlockEntity restored = new NodeConverterBlockEntity(converterPos, converter.m_58900_());
                restored.m_142466_(saved);
                level.m_46747_(converterPos);
                level.m_151523_(restored);
                converter = restored;
                helper.m_246336_(converter.status() == 1 && converter.count() == 437,
                        "In-progress conversion survives actual block entity replacement from NBT");
                // The charging steps drain at most the 189 units, one per tick, so this records
                // whatever is left after 437 steps.
                long remaining = ordinary.aspects().total();
                // The unpowered notification sets status 0, and the tick then counts 437 down to
                // 436; only the charging branch takes vis, so the total stays the same.
                level.m_7731_(converterPos.m_122029_(), Blocks.f_50016_.m_49966_(), 18);
                level.m_46672_(converterPos.m_122029_(), Blocks.f_50016_);
                converter.tick();
                helper.m_246336_(converter.status() == 0 && converter.count() == 436
                                && ordinary.aspects().total() == remaining,
                        "Power interruption unwinds progress without taking vis");

                // Powering the block again sets status 1 but leaves the count at 436, because a
                // status check leaves a non-negative count alone unless the node is energized.
                level.m_7731_(converterPos.m_122029_(), Blocks.f_50330_.m_49966_(), 18);
                level.m_46672_(converterPos.m_122029_(), Blocks.f_50330_);
                helper.m_246336_(converter.status() == 1 && converter.count() == 436,
                        "Restoring power resumes retained charge count");
                // 564 ticks raise 436 to 1000; the node is not swapped yet, because tick checks
                // for conversion before it moves the count.
                for (int tick = 436; tick < 1_000; tick++)
                    converter.tick();
                helper.m_246336_(level.m_7702_(pos) == ordinary && converter.count() == 1_000,
                        "Threshold is reached before transformation on the next tick");
                // Starting from 1000 while charging, this tick swaps the node and the status check
                // that follows sets status 2.
                converter.tick();

                helper.m_246336_(level.m_7702_(pos) instanceof EnergizedNodeBlockEntity,
                        "Full charge converts ordinary node");
                EnergizedNodeBlockEntity energized = (EnergizedNodeBlockEntity)level.m_7702_(pos);
                // The energized aura must equal the full 189-unit table even though the current
                // vis was drained, because the swap copies the node's permanent capacity.
                helper.m_246336_(energized.aura().view().equals(values.view()) && energized.nodeType() == type
                                && energized.nodeModifier() == modifier,
                        "Capacity/type/modifier survive conversion despite current charge consumption");
                helper.m_246336_(energized.nodeId().equals("blank") && converter.status() == 2
                                && converter.count() == 1_000,
                        "Old energized node identity and powered steady state");
                // A fresh entity loaded from the update tag must match in aura, supply, type and
                // modifier, so client sync carries all of them.
                EnergizedNodeBlockEntity copy = new EnergizedNodeBlockEntity(pos, energized.m_58900_());
                copy.m_142466_(energized.m_5995_());
                helper.m_246336_(copy.aura().view().equals(energized.aura().view())
                                && copy.supply().view().equals(energized.supply().view())
                                && copy.nodeType() == type && copy.nodeModifier() == modifier,
                        "Full update NBT preserves both original aura and reduced supply");

                // At 1000 the count stops rising, so five powered ticks leave it at 1000.
                for (int tick = 0; tick < 5; tick++)
                    converter.tick();
                helper.m_246336_(converter.count() == 1_000, "Power holds energized state");
                // This notification sees an energized node and resets the count to 1000; 100
                // unpowered ticks then bring it to 900.
                level.m_7731_(converterPos.m_122029_(), Blocks.f_50016_.m_49966_(), 18);
                level.m_46672_(converterPos.m_122029_(), Blocks.f_50016_);
                for (int tick = 0; tick < 100; tick++)
                    converter.tick();
                helper.m_246336_(converter.count() == 900, "Cooldown begins without power");
                // A second notification resets 900 back to 1000, so any neighbour update restarts
                // the cooldown.
                level.m_46672_(converterPos.m_122029_(), Blocks.f_50016_);
                helper.m_246336_(converter.status() == 2 && converter.count() == 1_000,
                        "Old neighbor notification resets an energized cooldown to one thousand");
                // 950 ticks bring 1000 to 50; at the tick that started from 51 the count was still
                // above 50, so the node stayed energized.
                for (int tick = 0; tick < 950; tick++)
                    converter.tick();
                helper.m_246336_(converter.count() == 50 && level.m_7702_(pos) == energized,
                        "Cooldown retains energized node through count fifty");
                // Starting at 50, this tick swaps in an ordinary node and then decrements in the
                // same call, leaving 49.
                converter.tick();
                helper.m_246336_(level.m_7702_(pos) instanceof AuraNodeBlockEntity,
                        "Following tick restores ordinary node");
                ordinary = (AuraNodeBlockEntity)level.m_7702_(pos);
                helper.m_246336_(ordinary.base().view().equals(values.view()) && ordinary.aspects().total() == 0L
                                && ordinary.nodeType() == type && ordinary.nodeModifier() == modifier,
                        "De-energizing preserves capacity and clears all current charge");
                helper.m_246336_(converter.status() == 0 && converter.count() == 49,
                        "Conversion back enters idle and decrements the same tick");
                // 49 ticks reach zero and the other six stay there, because idle counting never
                // goes below zero.
                for (int tick = 0; tick < 55; tick++)
                    converter.tick();
                helper.m_246336_(converter.count() == 0, "Idle count stops at zero");
                cases++;
            }
        }
        VelleNix.LOGGER.info("PASS nodeConversionCyclesPreserveCapacityAndTiming: {} type/modifier cycles", cases);
        helper.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void energizedSupplyUsesLegacyReductionAndSharedTickBudget(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(3, 4, 3));
        // Stabilizer below and converter above match the layout the converter expects, but the
        // energized node is placed directly rather than converted.
        level.m_7731_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get().m_49966_(), 18);
        level.m_7731_(pos.m_7494_(), TCArcane.NODE_CONVERTER.get().m_49966_(), 18);
        level.m_7731_(pos, TCArcane.ENERGIZED_NODE.get().m_49966_(), 18);
        EnergizedNodeBlockEntity node = (EnergizedNodeBlockEntity)level.m_7702_(pos);

        AspectCatalog catalog = TCAspects.catalog();
        Aspect air = catalog.require("aer");
        Aspect fire = catalog.require("ignis");
        Aspect light = catalog.require("lux");
        Aspect earth = catalog.require("terra");
        AspectAmounts aura = new AspectAmounts().add(air, 100).add(light, 64).add(earth, 25);
        // Rows follow the modifier order below: none, bright, pale, fading. Columns are the supply
        // for air, fire and earth; the first two rows are the same.
        int[][] expected = {{10, 8, 5}, {10, 8, 5}, {8, 7, 4}, {7, 5, 3}};
        int row = 0;
        for (AuraNodeModifier modifier : Arrays.asList(null, AuraNodeModifier.BRIGHT, AuraNodeModifier.PALE, AuraNodeModifier.FADING)) {
            node.configure(aura, AuraNodeType.NORMAL, modifier, "supply-audit");
            // The aura holds air, light and earth, yet the supply lists air, fire and earth with
            // three entries, so fire's budget comes from the light value and not from an aura
            // entry.
            helper.m_246336_(node.supply().size() == 3 && node.supply().amount(air) == expected[row][0]
                            && node.supply().amount(fire) == expected[row][1] && node.supply().amount(earth) == expected[row][2],
                    "Maximum primal decomposition, float modifier before square root: " + modifier);
            // Asking for 3 and then 100 gets 3 and the rest of the row's air value; one more unit
            // gets nothing, because each consumer draws from the same per-tick budget.
            helper.m_246336_(node.consumeVis(air, 3) == 3 && node.consumeVis(air, 100) == expected[row][0] - 3
                            && node.consumeVis(air, 1) == 0,
                            "Repeated consumers share one aspect budget within this tick");
            // A compound aspect and a negative amount both return 0, and fire still yields its
            // full value, because each primal's budget is separate.
            helper.m_246336_(node.consumeVis(light, 10) == 0 && node.consumeVis(fire, -1) == 0
                    && node.consumeVis(fire, 100) == expected[row][1],
                    "Compound/negative requests cannot drain and other primals keep independent budgets");
            row++;
        }

        // 67,108,863 is one below 8,192 squared (67,108,864); a float cannot hold it and rounds up
        // to 2^26, so the root becomes 8,192 rather than the exact floor of 8,191.
        node.configure(new AspectAmounts().add(air, 67_108_863), AuraNodeType.NORMAL, null, "float-boundary");
        helper.m_246336_(node.supply().amount(air) == 8_192,
                "Old float square root rounds the value immediately below a large square before flooring");

        node.configure(aura, AuraNodeType.UNSTABLE, null, "unstable-audit");
        // Thirty-two rebuilds sample the random spread, which must stay within two of the usual 10
        // for air and 8 for fire.
        for (int attempt = 0; attempt < 32; attempt++) {
            node.configure(aura, AuraNodeType.UNSTABLE, null, "unstable-audit");
            helper.m_246336_(node.supply().amount(air) >= 8 && node.supply().amount(air) <= 12
                            && node.supply().amount(fire) >= 6 && node.supply().amount(fire) <= 10,
                    "Unstable supply varies by minus two through plus two");
        }

        node.configure(aura, AuraNodeType.NORMAL, null, "budget-audit");
        // After a direct tick the full air budget of 10 is handed out, and a second request in the
        // same world tick gets nothing.
        node.tick();
        helper.m_246336_(node.consumeVis(air, 100) == 10 && node.consumeVis(air, 1) == 0,
                "Budget exhausted before advancing the actual world tick");
        // Two real world ticks later the budget is refilled once, to 10 and not 20, and supply and
        // aura are unchanged by the consumption.
        helper.m_177306_(2L, () -> {
            helper.m_246336_(node.consumeVis(air, 100) == 10 && node.consumeVis(air, 1) == 0,
                    "A later world tick replenishes exactly one budget");
            helper.m_246336_(node.supply().amount(air) == 10 && node.aura().view().equals(aura.view()),
                    "Consumption does not mutate displayed capacity or original aura");
            // After the block is removed, the held entity reference can no longer supply vis.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            helper.m_246336_(node.consumeVis(air, 100) == 0, "Detached old source cannot supply vis");
            VelleNix.LOGGER.info("PASS energizedSupplyUsesLegacyReductionAndSharedTickBudget: modifiers, compound reduction, unstable range, float boundary, tick budget and removal");
            helper.m_177412_();
        });
    }
}
