/*
 * A player's intent on an open research book session: request a research, request it as a creative
 * completion, or close the session. The server dispatches it to a session registry and answers
 * with a BookResultPacket that carries the same token and sequence.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import vellenix.research.ResearchBookSessions;

public record BookActionPacket(UUID token, long sequence, BookActionPacket.Action action, String key) {
    public enum Action { REQUEST, CLOSE, CREATIVE_COMPLETE }

    public BookActionPacket {
        // Since == and != bind equally and group left to right, the last test reads (action is
        // CLOSE) != key.isEmpty(). CLOSE must carry an empty key and the other actions a non-empty
        // one, so REQUEST with "" is rejected.
        if (token == null || sequence < 0 || action == null || key == null || key.contains("..") ||
                !key.matches("[A-Za-z0-9_:./-]{0,128}") || action == Action.CLOSE != key.isEmpty()) {
            throw new IllegalArgumentException("Invalid book intent");
        }
    }

    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130103_(sequence).m_130068_(action).m_130072_(key, 128);
    }

    public static BookActionPacket decode(final FriendlyByteBuf buffer) {
        var result = new BookActionPacket(buffer.m_130259_(), buffer.m_130258_(),
                buffer.m_130066_(Action.class), buffer.m_130136_(128));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book intent data");
        return result;
    }

    public BookResultPacket dispatch(final ServerPlayer player,
                                     final ResearchBookSessions.Registry registry) {
        // Closing never reaches the request path and answers CLOSED with an empty reason.
        if (action == Action.CLOSE) {
            registry.close(player, token);
            return new BookResultPacket(token, sequence, BookResultPacket.Status.CLOSED, "");
        }
        return BookResultPacket.from(token, sequence, registry.request(
                player, token, sequence, key, action == Action.CREATIVE_COMPLETE));
    }

    public void handle(final ServerPlayer player) {
        if (player != null) TCNetwork.send(player, dispatch(player, ResearchBookSessions.LIVE));
    }
}
