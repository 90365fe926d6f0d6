/*
 * Builds a vis network at fixed coordinates so it can survive a save and restart. The prepare test
 * refuses to run unless the chunk is unforced and all five target positions are empty. It then
 * forces the chunk, places a node holding 144 aer and two relays attuned to 3 on support blocks,
 * and waits for the far relay to reach the node. The verify test checks that the forced chunk and
 * node id came back from disk and waits for the relays to relink. It then checks links, aura,
 * supply and a one-tick drain budget, and always clears the fixture and unforces the chunk.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Two-step test: the prepare test builds a network in a forced chunk, the
 * server is saved and restarted, then the verify test checks and removes it.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisRestartServerTests {
    /**
     * These coordinates are shared by both tests, so verification finds what the prepare run built
     * in an earlier server process. The relays sit 6 and 12 blocks from the node along one axis.
     */
    private static final BlockPos ROOT = new BlockPos(36482, 200, 8002);
    private static final BlockPos A = ROOT.m_122030_(6);
    private static final BlockPos B = ROOT.m_122030_(12);
    /**
     * This id is stored when the node is configured and compared after restart to prove the
     * restored node is this fixture's.
     */
    private static final String ID = "vis-network-disk-audit-20260911";

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void prepareVisNetworkDiskRestart(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ChunkPos chunk = new ChunkPos(ROOT);
        // Requiring a previously unforced chunk means the unforce during cleanup cannot release a
        // chunk that something else forced.
        test.m_246336_(!level.m_8902_().contains(chunk.m_45588_()),
            "Restart fixture must own a previously unforced chunk");
        for (BlockPos pos : new BlockPos[]{ROOT, A, B, A.m_7495_(), B.m_7495_()}) {
            test.m_246336_(level.m_8055_(pos).m_60795_(),
                "Restart fixture refuses to overwrite existing block at " + pos);
        }
        // Forcing keeps the chunk loaded, so the network exists when the server saves and is still
        // forced after restart.
        level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        level.m_7731_(ROOT, TCArcane.ENERGIZED_NODE.get().m_49966_(), 2);
        EnergizedNodeBlockEntity source = (EnergizedNodeBlockEntity)
            level.m_7702_(ROOT);
        // An aura of 144 aer corresponds to a per-tick supply of 12, the square root, which
        // verification checks exactly.
        source.configure(new AspectAmounts()
            .add(TCAspects.catalog().require("aer"), 144),
            AuraNodeType.NORMAL, null, ID);

        for (BlockPos pos : new BlockPos[]{A, B}) {
            level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
            level.m_7731_(pos, TCArcane.VIS_RELAY.get().m_49966_(), 2);
            ((VisRelayBlockEntity) level.m_7702_(pos)).setAttunement(3);
        }

        // The relays link on their own ticks. After 65 ticks the far relay B must report the node
        // as its root, reached through A.
        test.m_177306_(65L, () -> {
            test.m_246336_(((VisRelayBlockEntity) level.m_7702_(B)).root()
                    == source,
                "Prepared network naturally connects before saving");
            VelleNix.LOGGER.info("PASS prepareVisNetworkDiskRestart: owned "
                    + "forced chunk {}, source {}, two color-3 relays; SAVE AND "
                    + "RESTART before verification", chunk, ID);
            test.m_177412_();
        });
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void verifyVisNetworkAfterDiskRestart(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ChunkPos chunk = new ChunkPos(ROOT);
        test.m_246336_(level.m_8902_().contains(chunk.m_45588_()),
            "Owned forced chunk persisted to disk");
        test.m_246336_(level.m_7702_(ROOT) instanceof EnergizedNodeBlockEntity source
                && source.nodeId().equals(ID),
            "Correct prepared source restored from disk");
        // The links are checked only after another 65 ticks, so the relays have time to relink to
        // the block entities created by this load.
        test.m_177306_(65L, () -> {
            try {
                EnergizedNodeBlockEntity reloadedSource = (EnergizedNodeBlockEntity)
                    level.m_7702_(ROOT);
                VisRelayBlockEntity a = (VisRelayBlockEntity)
                    level.m_7702_(A);
                VisRelayBlockEntity b = (VisRelayBlockEntity)
                    level.m_7702_(B);
                // The parents must be the freshly loaded objects: A's parent is the node and B's
                // parent is A. Both relays must keep attunement 3.
                test.m_246336_(a.attunement() == 3 && b.attunement() == 3
                        && a.parent() == reloadedSource && b.parent() == a,
                    "Disk-restored colors and natural topology refer to new process entities");
                Aspect air = TCAspects.catalog().require("aer");
                test.m_246336_(reloadedSource.aura().amount(air) == 144
                        && reloadedSource.supply().amount(air) == 12,
                    "Source aura and derived supply survive restart");
                // Drawing near B yields the full 12 once. A second request of 1 in the same tick
                // returns 0, because supply is a per-tick budget.
                test.m_246336_(VisNetwork.drain(level, B.m_122030_(2), air, 12) == 12
                        && VisNetwork.drain(level, B.m_122030_(2), air, 1) == 0,
                    "Reloaded chain provides exactly one world-tick budget");
                VelleNix.LOGGER.info("PASS verifyVisNetworkAfterDiskRestart: "
                        + "disk source/color restore, natural two-relay "
                        + "reconstruction, exact supply and fixture cleanup");
                test.m_177412_();
            } finally {
                for (BlockPos pos : new BlockPos[]{ROOT, A, B, A.m_7495_(), B.m_7495_()}) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
                level.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
        });
    }
}
