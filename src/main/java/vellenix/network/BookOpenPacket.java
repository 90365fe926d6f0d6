/*
 * Tells the client which book session token to use and which research, possibly empty, to show.
 * Null fields are rejected, and decode fails when bytes remain after the research string.
 */
package vellenix.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record BookOpenPacket(UUID token, String research) {
    public BookOpenPacket(UUID token) {
        this(token, "");
    }

    public BookOpenPacket {
        Objects.requireNonNull(token);
        Objects.requireNonNull(research);
    }

    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130072_(research, 128);
    }

    public static BookOpenPacket decode(final FriendlyByteBuf buffer) {
        var result = new BookOpenPacket(buffer.m_130259_(), buffer.m_130136_(128));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book opening data");
        return result;
    }
}
