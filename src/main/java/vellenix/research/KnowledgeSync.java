package vellenix.research;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.config.TCConfig;
import vellenix.network.KnowledgePacket;
import vellenix.network.TCNetwork;
import vellenix.research.sync.KnowledgePublisher;

/**
 * Sends each player's stored knowledge to their client: in full on login, respawn and dimension
 * change, and as deltas once per tick and before any screen that reads it.
 */
public class KnowledgeSync {
    /** One publisher per connected player; its revisions continue until logout. */
    private static class Channel {
        final KnowledgePublisher publisher = new KnowledgePublisher();
        /** Stored revision last published; -1 before the first publish. */
        long published = -1;
    }

    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    private KnowledgeSync() {
    }

    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A new connection starts a new receiver, so any channel left from before is dropped.
        CHANNELS.remove(player.m_20148_());
        // Creates the first-login record, and unlocks automatic research added since the last visit.
        KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), player.m_217043_()::m_188503_, knowledge ->
                ResearchCatalogs.progression().unlockAutomatic(knowledge, TCConfig.SERVER.disableWarp.get()));
        publish(player, true);
    }

    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) publish(player, true);
    }

    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) publish(player, true);
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHANNELS.remove(event.getEntity().m_20148_());
    }

    /** Publishes, at the end of each tick, the knowledge of every player whose record changed. */
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (var player : event.getServer().m_6846_().m_11314_()) publish(player, false);
    }

    public static void stopped(ServerStoppedEvent event) {
        CHANNELS.clear();
    }

    /**
     * Sends any pending change now, so every knowledge page reaches the client before the screen
     * packet that follows; unchanged knowledge sends nothing.
     */
    public static void flushBeforeScreen(ServerPlayer player) {
        publish(player, false);
    }

    private static void publish(ServerPlayer player, boolean reset) {
        var data = KnowledgeSavedData.get(player.f_8924_);
        data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
        var channel = CHANNELS.computeIfAbsent(player.m_20148_(), id -> new Channel());
        long revision = data.revision(player.m_20148_());
        // The revision tells whether the record changed, which spares the per-tick snapshot.
        if (!reset && channel.published == revision) return;
        channel.publisher.publish(player.m_20148_(), data.snapshot(player.m_20148_()).orElseThrow(), reset,
                frame -> TCNetwork.send(player, new KnowledgePacket(frame)));
        channel.published = revision;
    }
}
