/*
 * Carries one warp kind and a nonzero amount to the client, with checks both at construction and
 * at decoding.
 */
package vellenix.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.research.PlayerKnowledge;

/**
 * A nonzero warp change of one kind, sent to the client for feedback.
 */
public record WarpGainPacket(PlayerKnowledge.WarpKind kind, int amount) {

    /**
     * decode also builds through this constructor, so a null kind or a zero amount read from the
     * wire throws instead of producing a packet.
     */
    public WarpGainPacket {
        Objects.requireNonNull(kind);
        if (amount == 0)
            throw new IllegalArgumentException("Warp change must be nonzero");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(kind).m_130130_(amount);
    }

    public static WarpGainPacket decode(FriendlyByteBuf buffer) {
        WarpGainPacket result = new WarpGainPacket(buffer.m_130066_(PlayerKnowledge.WarpKind.class), buffer.m_130242_());
        // Leftover bytes after the amount mean the two sides disagree on the layout, so the frame
        // is rejected.
        if (buffer.isReadable())
            throw new IllegalArgumentException("Trailing warp gain data");
        return result;
    }
}
