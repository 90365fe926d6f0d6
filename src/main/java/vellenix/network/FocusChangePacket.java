/*
 * Asks the server to change the selected focus for one hand, naming it by a key of at most 128
 * characters. handle forwards the hand and key to FocusSelection.change.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import vellenix.content.FocusSelection;

public record FocusChangePacket(InteractionHand hand, String key) {
    /**
     * A null key fails here with a NullPointerException; decode reads with the same 128 limit.
     */
    public FocusChangePacket { if (key.length() > 128) throw new IllegalArgumentException("Focus key too long"); }
    public static void encode(FocusChangePacket packet, FriendlyByteBuf buf) { buf.m_130068_(packet.hand); buf.m_130072_(packet.key, 128); }
    public static FocusChangePacket decode(FriendlyByteBuf buf) { return new FocusChangePacket(buf.m_130066_(InteractionHand.class), buf.m_130136_(128)); }
    public void handle(ServerPlayer sender) { FocusSelection.change(sender, hand, key); }
}
