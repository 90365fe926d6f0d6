/*
 * Game tests for removing nodes. The first harvests a configured node through a fake player's
 * block breaking, across game modes, both values of a boolean game rule, and several per-aspect
 * amounts. A lowest-priority spawn listener intercepts nearby item entities so each essence can be
 * counted and inspected. The second builds an energized node with a stabilizer below and a
 * converter above, breaks the structure in one of three ways, and reseeds the level random. It
 * then checks that flux gas and goo appear with nine quanta on the correct side of the node and
 * leave the floor intact. The rule value and the listener are restored in a finally block.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NodeRemovalServerTests {
    @GameTest(template = "wand_test_empty")
    public static void nodeHarvestRetainsSeparateEssencesAndThresholds(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "NodeHarvestAudit"));
        player.m_146884_(pos.m_252807_());
        // The prior rule value is kept so the finally block can put it back whatever happens.
        var keepValue = level.m_46469_().m_46170_(GameRules.f_46136_);
        var previous = keepValue.m_46223_();
        var dropped = new ArrayList<ItemStack>();
        // Captures item drops near the node and cancels their spawning
        Consumer<EntityJoinLevelEvent> listener = event -> {
            // Spawns in other levels are ignored, so other tests running at the same time are not
            // disturbed.
            if (event.getLevel() != level) return;
            Entity entity = event.getEntity();
            if (entity instanceof ItemEntity item && item.m_20182_().m_82557_(pos.m_252807_()) < 4.0) {
                dropped.add(item.m_32055_().m_41777_());
                event.setCanceled(true);
            }
        };
        // Registered at LOWEST so it handles the spawn after listeners of higher priority.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, listener);
        int cases = 0;
        try {
            // Two modes times two rule values times seven amounts gives 28 cases.
            for (var mode : new GameType[] { GameType.SURVIVAL, GameType.CREATIVE })
            for (boolean keep : new boolean[] { true, false }) {
                player.m_143403_(mode);
                keepValue.m_46246_(keep, level.m_7654_());
                for (int per : new int[] { 0, 4, 5, 9, 10, 20, 640 }) {
                    // A fresh node is placed for each case, since each harvest removes the
                    // previous one.
                    level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 18);
                    AspectAmounts base = new AspectAmounts();
                    for (var aspect : TCAspects.catalog().primals()) base.add(aspect, per);
                    ((AuraNodeBlockEntity) level.m_7702_(pos)).configure(base, AuraNodeType.NORMAL,
                            null, "harvest-audit", false);
                    dropped.clear();
                    test.m_246336_(player.f_8941_.m_9280_(pos) && level.m_46859_(pos),
                            "Actual node harvest removes the node: " + mode);
                    // The game mode does not enter the expected count, and a false rule gives none
                    // at all. With the rule true: per 0 or 4 gives 0, 5 gives 5/10+1 = 1, 9 gives
                    // 1, 10 gives 2, 20 gives 3 and 640 gives 65.
                    int expectedPerAspect = keep && per >= 5 ? per / 10 + 1 : 0;
                    // Every primal aspect shares the same per value, so the total is the expected
                    // count times the number of primals.
                    test.m_246336_(dropped.size() == expectedPerAspect * TCAspects.catalog().primals().size(),
                            "Old count threshold and separate entities: " + per + "/" + mode + "/" + keep);
                    HashMap<Aspect, Integer> counts = new HashMap<>();
                    for (ItemStack stack : dropped) {
                        test.m_246336_(stack.m_150930_(TCItems.WISP_ESSENCE.get()) && stack.m_41613_() == 1,
                                "Each harvest drop is one essence, never a merged stack");
                        AspectAmounts carried = TCItems.WISP_ESSENCE.get().storedAspects(stack);
                        test.m_246336_(carried.size() == 1 && carried.total() == 2L,
                                "Each essence retains two units of exactly one aspect");
                        // Each essence counts toward its single aspect, so a missing or surplus
                        // aspect shows up in the per-aspect check below.
                        counts.merge(carried.aspects().get(0), 1, Integer::sum);
                    }
                    for (var aspect : TCAspects.catalog().primals())
                        test.m_246336_(counts.getOrDefault(aspect, 0) == expectedPerAspect, "Independent amount for each aspect");
                    cases++;
                }
            }
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the listener active
            // on the global bus.
            MinecraftForge.EVENT_BUS.unregister(listener);
            keepValue.m_46246_(previous, level.m_7654_());
        }
        VelleNix.LOGGER.info("PASS nodeHarvestRetainsSeparateEssencesAndThresholds: {} cases", cases);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void energizedNodeFailureScattersLegacyOverflowFlux(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 20, 3));
        int cases = 0;
        // Three faults times four seeds gives 12 cases.
        for (int fault = 0; fault < 3; fault++)
        for (int seed = 0; seed < 4; seed++) {
            // The 15-cube around the node is cleared each case, so flux left by earlier cases is
            // not counted in later ones.
            for (var clear : BlockPos.m_121940_(pos.m_7918_(-7, -7, -7), pos.m_7918_(7, 7, 7)))
                level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 18);
            ArrayList<BlockPos> solid = new ArrayList<>();
            for (int x = -7; x <= 7; x++)
            for (int z = -7; z <= 7; z++) {
                // A checkerboard at two below the node; the positions are kept so they can be
                // checked once the node has collapsed.
                if (((x + z) & 1) != 0) continue;
                BlockPos floor = pos.m_7918_(x, -2, z);
                solid.add(floor);
                level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 18);
            }
            level.m_7731_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get().m_49966_(), 18);
            level.m_7731_(pos.m_7494_(), TCArcane.NODE_CONVERTER.get().m_49966_(), 18);
            level.m_7731_(pos, TCArcane.ENERGIZED_NODE.get().m_49966_(), 18);
            // The first notification arrives while the structure is intact, and the node must
            // survive it.
            level.m_46672_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get());
            test.m_246336_(level.m_8055_(pos).m_60713_(TCArcane.ENERGIZED_NODE.get()),
                    "Valid structure survives neighbor notification");
            // Fault 0 removes the stabilizer, fault 1 removes the converter, and fault 2 places a
            // block beside the stabilizer, the case the assertion message calls a powered
            // stabilizer.
            if (fault == 0) level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 18);
            if (fault == 1) level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
            if (fault == 2) level.m_7731_(pos.m_7495_().m_122029_(), Blocks.f_50330_.m_49966_(), 18);
            // A fixed seed per case makes each of the four scatter patterns repeatable.
            level.f_46441_.m_188584_(1200 + seed);
            level.m_46672_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get());
            test.m_246336_(!(level.m_7702_(pos) instanceof EnergizedNodeBlockEntity),
                    "Missing stabilizer, missing converter, or powered stabilizer collapses the node");
            int gas = 0, goo = 0;
            for (var scan : BlockPos.m_121940_(pos.m_7918_(-7, -7, -7), pos.m_7918_(7, 7, 7))) {
                BlockState state = level.m_8055_(scan);
                if (!state.m_60713_(TCArcane.FLUX_GAS.get()) && !state.m_60713_(TCArcane.FLUX_GOO.get())) continue;
                // Every flux cell found must report a QUANTA of 9.
                test.m_246336_(state.m_61143_(FiniteFluidBlock.QUANTA) == 9,
                        "Old metadata eight is nine quanta, not ordinary full capacity");
                // Goo must lie strictly below the node's height and gas at or above it; any cell
                // on the wrong side fails.
                test.m_246336_(state.m_60713_(TCArcane.FLUX_GOO.get()) == scan.m_123342_() < pos.m_123342_(),
                        "Goo strictly below the origin; gas at or above it");
                if (state.m_60713_(TCArcane.FLUX_GAS.get())) gas++; else goo++;
            }
            // At least one gas and one goo must appear, with no more than 50 flux cells in total.
            test.m_246336_(gas > 0 && goo > 0 && gas + goo <= 50,
                    "Fifty attempts yield both forms without treating attempts as guaranteed placements");
            for (BlockPos floor : solid)
                test.m_246336_(level.m_8055_(floor).m_60713_(Blocks.f_50069_),
                        "Explosion preserves terrain and pollution only occupies air");
            cases++;
        }
        VelleNix.LOGGER.info("PASS energizedNodeFailureScattersLegacyOverflowFlux: {} cases", cases);
        test.m_177412_();
    }
}
