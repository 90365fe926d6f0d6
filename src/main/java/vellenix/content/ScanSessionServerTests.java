/*
 * A game test that drives two `ServerScanSession` objects, each with a fake player, over 21
 * scheduled ticks. They share one observation supplier, which is swapped at tick 10 while the
 * second session is cancelled. On each tick before completion, ten extra `tick` calls must not
 * speed anything up, and the knowledge revision must stay unchanged. The twentieth tick must
 * commit exactly once, using the final observation's identity and amount, and the reward must
 * survive a saved-data round trip. The cancelled player must get nothing.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanProgress;
import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;
import vellenix.research.ServerScanSession;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ScanSessionServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 60)
    public static void scanSessionUsesFinalObservationAndCommitsOnlyOnce(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "ScanSession"));
        FakePlayer other = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "ScanOther"));
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        Aspect air = TCAspects.catalog().require("aer");
        // Both players' `aer` pools are set to zero, so any later nonzero amount can only come
        // from the scan; the random source always returns 0.
        data.update(player.m_20148_(), bound -> 0, k -> { k.setPool(air, (short)0); return null; });
        data.update(other.m_20148_(), bound -> 0, k -> { k.setPool(air, (short)0); return null; });
        ScanTarget.Entity continuity = new ScanTarget.Entity(UUID.randomUUID());
        // The holder lets both sessions' suppliers see the observation that is replaced at tick
        // 10.
        AtomicReference<ScanTarget> observed = new AtomicReference<>(new ScanTarget(continuity, PlayerKnowledge.ScanKind.OBJECT,
                Optional.of("scan-session-start"), new AspectAmounts().add(air, 1)));
        ServerScanSession session = new ServerScanSession(player, () -> Optional.ofNullable(observed.get()));
        ServerScanSession cancelled = new ServerScanSession(other, () -> Optional.ofNullable(observed.get()));
        // A one-element array lets the scheduled lambda store the baseline revision for later
        // ticks to compare against.
        long[] revision = {0};
        test.m_177127_(1, () -> {
            test.m_246336_(session.begin() == ScanProgress.State.TRACKING && cancelled.begin() == ScanProgress.State.TRACKING,
                    "Independent server sessions begin");
            // The revision is read after `begin`, so it is the baseline for proving that no write
            // happens before completion.
            revision[0] = data.revision(player.m_20148_());
        });
        // Elapsed ticks 1 to 20 are scheduled at test ticks 2 to 21, one tick after both sessions
        // begin.
        for (int elapsed = 1; elapsed <= 20; elapsed++) {
            int tick = elapsed;
            test.m_177127_(elapsed + 1, () -> {
                // Swapping to the final identity (amount 7) mid-scan checks that the reward uses
                // the observation at completion, not at start.
                if (tick == 10) {
                    observed.set(new ScanTarget(continuity, PlayerKnowledge.ScanKind.OBJECT,
                            Optional.of("scan-session-final"), new AspectAmounts().add(air, 7)));
                    cancelled.cancel();
                }
                ServerScanSession.Update update = session.tick();
                if (tick < 20) {
                    test.m_246336_(update.state() == ScanProgress.State.TRACKING && update.result().isEmpty(),
                            "Only twenty consecutive world ticks complete");
                    // Each scheduled tick makes 11 `tick` calls in total, yet completion still
                    // waits for the twentieth scheduled tick. So progress counts world ticks, not
                    // calls.
                    for (int repeat = 0; repeat < 10; repeat++)
                        test.m_246336_(session.tick().state() == ScanProgress.State.TRACKING, "Duplicate calls cannot accelerate scanning");
                    test.m_246336_(data.revision(player.m_20148_()) == revision[0]
                            && data.snapshot(player.m_20148_()).orElseThrow().pool(air) == 0, "No interim knowledge writes");
                } else {
                    test.m_246336_(update.state() == ScanProgress.State.COMPLETED && update.result().orElseThrow().succeeded(),
                            "Final tick commits successful scan");
                    PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
                    test.m_246336_(knowledge.pool(air) == 7
                            && knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, "scan-session-final")
                            && !knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, "scan-session-start"),
                            "Reward uses final observed identity and amount");
                    // Exactly one revision step above the baseline means exactly one knowledge
                    // write. Afterwards both `tick` and `begin` must report idle, so the same scan
                    // cannot pay out twice.
                    test.m_246336_(data.revision(player.m_20148_()) == revision[0] + 1
                            && session.tick().state() == ScanProgress.State.IDLE && session.begin() == ScanProgress.State.IDLE,
                            "Duplicate completion/restart cannot reward same scan");
                    // The data is written into a fresh compound tag and loaded back with the
                    // aspect catalog, then the reloaded player's knowledge is checked.
                    PlayerKnowledge restored = KnowledgeSavedData.load(data.m_7176_(new net.minecraft.nbt.CompoundTag()),
                            TCAspects.catalog()).snapshot(player.m_20148_()).orElseThrow();
                    test.m_246336_(restored.pool(air) == 7 && restored.scanned(PlayerKnowledge.ScanKind.OBJECT, "scan-session-final"),
                            "Saved-data roundtrip preserves reward and scan identity");
                    test.m_246336_(cancelled.tick().state() == ScanProgress.State.IDLE
                            && data.snapshot(other.m_20148_()).orElseThrow().pool(air) == 0, "Cancelled second player receives no reward");
                    VelleNix.LOGGER.info("PASS scanSessionUsesFinalObservationAndCommitsOnlyOnce: 20 real ticks, duplicate calls, final state, cancellation and knowledge save/load");
                    test.m_177412_();
                }
                // The second session is ticked alongside the first only until it is cancelled at
                // tick 10; its final check expects idle.
                if (tick < 10) cancelled.tick();
            });
        }
    }
}
