/*
 * Keeps at most one live research book per player and routes client requests to it on the server
 * thread. Requests are forwarded to the book. Purchase outcomes that carry a change are passed to
 * the registry's callback, which for LIVE sends one ResearchCompletionPacket per completion. A
 * session ends when it is replaced or closed, when it is invalid after a request, when the
 * end-of-tick sweep finds it invalid, or when the player logs out, respawns, changes dimension or
 * dies. A stopped server closes its players' books.
 */
package vellenix.research;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;

public class ResearchBookSessions {
    /**
     * Sends the completions in the order the change lists them.
     */
    public static final Registry LIVE = new Registry((player, change) -> {
        for (var completion : change.completions()) {
            TCNetwork.send(player, ResearchCompletionPacket.from(completion));
        }
    });

    private ResearchBookSessions() {
    }

    public static class Registry {
        /**
         * Keys are compared by object identity, so a different ServerPlayer object for the same
         * player never matches an existing session. The map has no locking, which is why each
         * entry point runs a thread check first.
         */
        private final Map<ServerPlayer, ServerResearchBook> sessions = new IdentityHashMap<>();
        private final BiConsumer<ServerPlayer, ResearchBookActions.Change> completed;

        public Registry(BiConsumer<ServerPlayer, ResearchBookActions.Change> completed) {
            this.completed = completed;
        }

        /**
         * The old session is closed before the supplier runs, so it ends even if building the new
         * book throws. A book whose ownedBy check fails for this player is not registered.
         */
        public ServerResearchBook replace(
                ServerPlayer player,
                Supplier<ServerResearchBook> opening) {
            close(player);
            var book = opening.get();
            if (!book.ownedBy(player)) {
                throw new IllegalArgumentException("Book opening belongs to another player");
            }
            sessions.put(player, book);
            return book;
        }

        public ServerResearchBook.Outcome request(
                ServerPlayer player,
                UUID token,
                long sequence,
                String key) {
            return request(player, token, sequence, key, false);
        }

        /**
         * With no session the result is Denied with CLOSED. Otherwise the creative flag is passed
         * straight to the book.
         */
        public ServerResearchBook.Outcome request(
                ServerPlayer player,
                UUID token,
                long sequence,
                String key,
                boolean creative) {
            requireThread(player);
            var book = sessions.get(player);
            if (book == null) {
                return new ServerResearchBook.Denied(ServerResearchBookSession.Rejection.CLOSED);
            }
            var outcome = book.request(player, token, sequence, key, creative);
            // The completion callback fires only for a Purchase whose result has a change.
            if (outcome instanceof ServerResearchBook.Purchase purchase) {
                purchase.result().change().ifPresent(change -> completed.accept(player, change));
            }
            // A book that became invalid while handling the request is dropped from the map here,
            // without a call to close().
            if (!book.valid()) {
                sessions.remove(player);
            }
            return outcome;
        }

        public void close(ServerPlayer player) {
            requireThread(player);
            var book = sessions.remove(player);
            if (book != null) {
                book.close();
            }
        }

        /**
         * Closes only when the token matches the current book, so a token from an earlier opening
         * cannot end a newer session.
         */
        public void close(ServerPlayer player, UUID token) {
            requireThread(player);
            var book = sessions.get(player);
            if (book != null && book.token().equals(token)) {
                close(player);
            }
        }

        /**
         * Removes only invalid sessions whose player's m_20194_() is this server. Removed books
         * are not passed to close().
         */
        public void sweep(MinecraftServer server) {
            if (!server.m_18695_()) {
                throw new IllegalStateException("Book registry must use the server thread");
            }
            sessions.entrySet().removeIf(entry -> entry.getKey().m_20194_() == server
                    && !entry.getValue().valid());
        }

        /**
         * The matching players are copied into a list first, because close removes entries from
         * the map and would otherwise change the key set while it is being streamed.
         */
        public void clear(MinecraftServer server) {
            if (!server.m_18695_()) {
                throw new IllegalStateException("Book registry must use the server thread");
            }
            var players = sessions.keySet().stream()
                    .filter(player -> player.m_20194_() == server)
                    .toList();
            players.forEach(this::close);
        }

        /**
         * The same thread check as sweep and clear, reached through the player's m_20194_(). It
         * also throws when that returns null.
         */
        private static void requireThread(ServerPlayer player) {
            if (player.m_20194_() == null || !player.m_20194_().m_18695_()) {
                throw new IllegalStateException("Book registry must use the server thread");
            }
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Sweeps once per tick, in the END phase only.
        if (event.phase == TickEvent.Phase.END) {
            LIVE.sweep(event.getServer());
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LIVE.close(player);
        }
    }

    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LIVE.close(player);
        }
    }

    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LIVE.close(player);
        }
    }

    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LIVE.close(player);
        }
    }

    public static void stopped(ServerStoppedEvent event) {
        LIVE.clear(event.getServer());
    }
}
