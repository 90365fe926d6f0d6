/*
 * Game tests for the vis relay network. Two helpers set up an energized node holding 10000 "aer"
 * and relays at chosen offsets. The first test tries every pair of relay attunements and the
 * connection range limit. The second builds a three-relay chain and checks draining through it,
 * obstruction, reconnection and removal. Each test checks parent and root links after explicit
 * tickNetwork calls. A finally block resets every position the test used, so a failed assertion
 * still leaves the template area clear.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisTopologyServerTests {
    /**
     * The node is configured before tick() is called, and both happen before any relay is placed.
     * Every test source therefore has the same 10000 "aer" supply.
     */
    private static EnergizedNodeBlockEntity source(GameTestHelper test, BlockPos position) {
        ServerLevel level = test.m_177100_(); level.m_7731_(position, TCArcane.ENERGIZED_NODE.get().m_49966_(), 2);
        EnergizedNodeBlockEntity source = (EnergizedNodeBlockEntity) level.m_7702_(position);
        source.configure(new AspectAmounts().add(TCAspects.catalog().require("aer"), 10000), AuraNodeType.NORMAL, null, "topology"); source.tick(); return source;
    }

    /**
     * A cast of whatever block entity sits at the position. If the block there made some other
     * entity, the cast throws.
     */
    private static VisRelayBlockEntity relay(GameTestHelper test, BlockPos position) {
        test.m_177100_().m_7731_(position, TCArcane.VIS_RELAY.get().m_49966_(), 2);
        return (VisRelayBlockEntity) test.m_177100_().m_7702_(position);
    }

    @GameTest(template = "wand_test_empty")
    public static void visRelayAllAttunementsAndRangeBoundaries(GameTestHelper test) {
        // Both relays lie on one axis from the origin, at 6 and 12 blocks. The second relay is 12
        // blocks from the source but only 6 from the first relay.
        ServerLevel level = test.m_177100_(); BlockPos origin = test.m_177449_(new BlockPos(2, 2, 2));
        EnergizedNodeBlockEntity source = source(test, origin); VisRelayBlockEntity first = relay(test, origin.m_122030_(6)); VisRelayBlockEntity second = relay(test, origin.m_122030_(12));
        try {
            // Each attunement runs from -1 through 5, which is seven values, so 7 x 7 = 49 pairs,
            // the count in the log line.
            for (int firstColor = -1; firstColor < 6; firstColor++) for (int secondColor = -1; secondColor < 6; secondColor++) {
                // Ticks run source first, then first, then second. This is the same parent-first
                // order the reconnect check later depends on.
                first.setAttunement(firstColor); second.setAttunement(secondColor); source.tickNetwork(); first.tickNetwork(); second.tickNetwork();
                test.m_246336_(first.parent() == source, "Uncolored source accepts every relay attunement");
                // -1 on either side matches anything. Otherwise the colors must be equal. For
                // example, (-1,3) and (2,2) must link, while (1,4) must leave second without first
                // as its parent.
                boolean compatible = firstColor == -1 || secondColor == -1 || firstColor == secondColor;
                test.m_246336_((second.parent() == first) == compatible, "Old color compatibility " + firstColor + "/" + secondColor
                        + " first=" + first.m_58899_() + " second=" + second.m_58899_() + " live=" + VisNetwork.live(first) + "/" + VisNetwork.live(second)
                        + " visible=" + VisNetwork.visible(first, second) + " parent=" + (second.networkParent() == null ? null : second.networkParent().key()));
                // The saved tag is read into a new entity at the same position and state.
                // Attunement must survive the reload, but no "Parent" key may be written, so links
                // have to be rebuilt by ticking after load.
                CompoundTag saved = second.m_187482_();
                VisRelayBlockEntity loaded = new VisRelayBlockEntity(second.m_58899_(), second.m_58900_());
                loaded.m_142466_(saved);
                test.m_246336_(loaded.attunement() == secondColor && !saved.m_128441_("Parent"), "Attunement persists, topology is rebuilt");
            }
            // Both relays are removed before the range checks, so neither can act as a middle
            // parent.
            level.m_7731_(second.m_58899_(), Blocks.f_50016_.m_49966_(), 2); level.m_7731_(first.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
            // The 8-block relay links straight to the source on a single tick. The 9-block relay
            // on the next line does not, so the reach is 8 blocks inclusive.
            VisRelayBlockEntity exactEdge = relay(test, origin.m_122030_(8)); exactEdge.tickNetwork(); test.m_246336_(exactEdge.parent() == source, "Exactly eight blocks connects");
            level.m_7731_(exactEdge.m_58899_(), Blocks.f_50016_.m_49966_(), 2); VisRelayBlockEntity outsideEdge = relay(test, origin.m_122030_(9)); outsideEdge.tickNetwork();
            test.m_246336_(outsideEdge.parent() == null, "Nine blocks cannot connect"); level.m_7731_(outsideEdge.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
            VelleNix.LOGGER.info("PASS visRelayAllAttunementsAndRangeBoundaries: 49 color pairs, color NBT and eight/nine-block range");
            test.m_177412_();
        } finally {
            // These offsets cover every place used: 0 for the source, then 6, 8, 9 and 12 for
            // relays.
            for (int x : new int[]{0, 6, 8, 9, 12}) level.m_7731_(origin.m_122030_(x), Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void visTopologyOcclusionReconnectAndConsumerSelection(GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos origin = test.m_177449_(new BlockPos(2, 2, 2)); Aspect air = TCAspects.catalog().require("aer");
        // The hops are 6 blocks each, inside the 8-block reach. c sits 18 blocks from the source,
        // so it can only link through b.
        EnergizedNodeBlockEntity source = source(test, origin); VisRelayBlockEntity a = relay(test, origin.m_122030_(6)); VisRelayBlockEntity b = relay(test, origin.m_122030_(12)); VisRelayBlockEntity c = relay(test, origin.m_122030_(18));
        try {
            a.tickNetwork(); b.tickNetwork(); c.tickNetwork(); test.m_246336_(a.parent() == source && b.parent() == a && c.parent() == b && c.root() == source, "Three relays form a live source tree");
            // The consumer sits 4 past c and asks for 30. The full 30 must come back through the
            // chain, and all three relays must report pulsing.
            test.m_246336_(VisNetwork.drain(level, origin.m_122030_(22), air, 30) == 30 && a.pulsing() && b.pulsing() && c.pulsing(), "Remote consumer drains through full chain and pulses ancestors");
            // The blocking block is placed and cleared in the same line, so later steps see the
            // first layout again.
            level.m_7731_(origin.m_122012_(), Blocks.f_50069_.m_49966_(), 2); test.m_246336_(VisNetwork.drain(level, origin.m_122013_(3), air, 10) == 10, "Consumer supply ignores intervening solid wall as in old network"); level.m_7731_(origin.m_122012_(), Blocks.f_50016_.m_49966_(), 2);
            test.m_246336_(VisNetwork.drain(level, origin, air, 10) == 10, "Consumer colocated with source can use a distinct nearby relay");
            // The block at offset 3 lies between the source and a. networkTicks is zeroed on the
            // source here, and on each relay in the reconnect step, before tickNetwork is called.
            level.m_7731_(origin.m_122030_(3), Blocks.f_50069_.m_49966_(), 2); source.networkTicks = 0; source.tickNetwork(); a.tickNetwork(); b.tickNetwork(); c.tickNetwork();
            test.m_246336_(a.root() == null && b.root() == null && c.root() == null && VisNetwork.drain(level, origin.m_122030_(22), air, 1) == 0, "Opaque obstruction detaches the full downstream tree");
            // Refreshing a, then b, then c lets c find the source again within one pass.
            level.m_7731_(origin.m_122030_(3), Blocks.f_50016_.m_49966_(), 2); for (VisRelayBlockEntity relay : new VisRelayBlockEntity[]{a,b,c}) { relay.networkTicks = 0; relay.tickNetwork(); }
            test.m_246336_(c.root() == source, "Removing obstruction reconnects in parent-first refresh order");
            // This relay is 4 blocks away on another side and must take the source directly, even
            // though the chain already exists.
            VisRelayBlockEntity directContainer = relay(test, origin.m_122013_(4)); directContainer.tickNetwork(); test.m_246336_(directContainer.parent() == source, "Direct source selection remains available");
            level.m_7731_(directContainer.m_58899_(), Blocks.f_50016_.m_49966_(), 2); level.m_7731_(a.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
            // Nothing is ticked between removing a and this check. b and c must lose their parents
            // at once, and c.consumeVis must yield 0.
            test.m_246336_(b.parent() == null && c.parent() == null && c.consumeVis(air, 1) == 0, "Actual relay removal immediately invalidates descendants: b=" + (b.parent() == null ? "null" : b.parent().m_58899_()) + ", c=" + (c.parent() == null ? "null" : c.parent().m_58899_()) + ", aLive=" + VisNetwork.live(a) + ", root=" + (c.root() == null ? "null" : c.root().m_58899_()));
            // With the source gone, a drain 3 blocks away returns 0.
            level.m_7731_(origin, Blocks.f_50016_.m_49966_(), 2); test.m_246336_(VisNetwork.drain(level, origin.m_122013_(3), air, 10) == 0, "Removed source cannot remain a supply root");
            VelleNix.LOGGER.info("PASS visTopologyOcclusionReconnectAndConsumerSelection: chain, pulses, consumer wall, obstruction refresh, reconnect and removal");
            test.m_177412_();
        } finally {
            // These cover the source, the obstruction at 3 and the three relays. The next line
            // clears the wall position and the direct relay.
            for (int x : new int[]{0, 3, 6, 12, 18}) level.m_7731_(origin.m_122030_(x), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(origin.m_122012_(), Blocks.f_50016_.m_49966_(), 2); level.m_7731_(origin.m_122013_(4), Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
