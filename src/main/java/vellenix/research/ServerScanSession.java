/*
 * Drives a timed scan by one player on the server. begin starts a ScanProgress against the
 * currently resolved target. tick, called repeatedly, feeds it the level time, dimension, target
 * and a knowledge snapshot. When the progress reports COMPLETED, the scan is applied to the
 * player's stored knowledge through KnowledgeSavedData.update, and a ScanEvent is then posted on
 * the Forge event bus. If the availability check fails, the active scan is cancelled.
 */
package vellenix.research;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.research.ScanEvent;

public class ServerScanSession {
    private final ServerPlayer player;
    /**
     * Called on every begin and tick, so the target can change between ticks; the default uses
     * ScanTargetSelector.
     */
    private final Supplier<Optional<ScanTarget>> resolve;
    private final ScanProgress progress;

    public record Update(ScanProgress.State state,
                         Optional<ScanRules.Result> result,
                         Optional<String> clue) {
        public Update(ScanProgress.State state, Optional<ScanRules.Result> result) {
            this(state, result, Optional.empty());
        }
    }

    public ServerScanSession(ServerPlayer player) {
        this(player, () -> ScanTargetSelector.resolve(player));
    }

    public ServerScanSession(ServerPlayer player, Supplier<Optional<ScanTarget>> resolve) {
        // The default duration is 20.
        this(player, resolve, 20);
    }

    public ServerScanSession(ServerPlayer player, Supplier<Optional<ScanTarget>> resolve, int duration) {
        this.progress = new ScanProgress(duration);
        this.player = Objects.requireNonNull(player);
        this.resolve = Objects.requireNonNull(resolve);
    }

    public void cancel() {
        requireThread();
        progress.cancel();
    }

    public boolean active() {
        requireThread();
        return progress.active();
    }

    public ScanProgress.State begin() {
        requireThread();
        // Any earlier scan is cancelled first, so begin always restarts and, for an unavailable
        // player, leaves the session idle.
        progress.cancel();
        if (!available()) return ScanProgress.State.IDLE;
        KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
        // ensure creates the player's knowledge record if needed, so the snapshot below is
        // present.
        data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
        return progress.begin(player.m_9236_().m_46467_(), dimension(),
                resolve.get().orElse(null),
                data.snapshot(player.m_20148_()).orElseThrow());
    }

    public Update tick() {
        requireThread();
        // An idle session reports IDLE without touching saved data.
        if (!progress.active()) return new Update(ScanProgress.State.IDLE, Optional.empty());
        if (!available()) {
            progress.cancel();
            return new Update(ScanProgress.State.INTERRUPTED, Optional.empty());
        }
        KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
        PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
        // The target resolved here is also captured by the update lambda, so completion applies to
        // the same target that observe judged complete.
        ScanTarget target = resolve.get().orElse(null);
        ScanProgress.State state = progress.observe(player.m_9236_().m_46467_(), dimension(),
                target, knowledge);
        if (state != ScanProgress.State.COMPLETED) return new Update(state, Optional.empty());
        // Completion runs inside update on the current stored knowledge, with the configured
        // aspect pool soft cap and the level's random source, and returns the scan result plus an
        // optional clue.
        ScanTarget.Completion result = data.update(player.m_20148_(), player.m_217043_()::m_188503_,
                next -> target.completeWithClue(next, TCAspects.catalog(),
                        PlayerKnowledge.ScanMode.THAUMOMETER,
                        TCConfig.SERVER.aspectPoolSoftCap.get(), ResearchCatalogs.rules(),
                        player.m_9236_().f_46441_::m_188503_));
        // Posted only after the knowledge update has been stored.
        MinecraftForge.EVENT_BUS.post(new ScanEvent(player, target, result.scan()));
        return new Update(state, Optional.of(result.scan()), result.clue());
    }

    private boolean available() {
        return player.m_6084_() && !player.m_213877_() && !player.m_5833_();
    }

    private String dimension() {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    private void requireThread() {
        if (player.m_20194_() == null || !player.m_20194_().m_18695_())
            throw new IllegalStateException("Scan sessions must run on the owning server thread");
    }
}
