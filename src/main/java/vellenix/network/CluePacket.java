/*
 * Carries one research key; the constructor admits only 1 to 128 letters, digits, underscores,
 * colons, dots, slashes or hyphens, and decode also rejects any bytes left after the string.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

public record CluePacket(String research) {
    public CluePacket(String research) {
        if (research == null || !research.matches("[A-Za-z0-9_:./-]{1,128}")) throw new IllegalArgumentException("Invalid clue research key");
        this.research = research;
    }
    public void encode(FriendlyByteBuf buf) { buf.m_130072_(research, 128); }
    public static CluePacket decode(FriendlyByteBuf buf) {
        CluePacket packet = new CluePacket(buf.m_130136_(128));
        if (buf.isReadable()) throw new IllegalArgumentException("Trailing clue packet data");
        return packet;
    }
}
