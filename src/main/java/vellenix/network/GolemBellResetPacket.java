/*
 * Asks the server to reset the golem bell markers of the stack held in one hand; only the hand
 * travels on the wire.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import vellenix.content.GolemBellItem;

public record GolemBellResetPacket(InteractionHand hand) {
    public static void encode(GolemBellResetPacket packet, FriendlyByteBuf buf) { buf.m_130068_(packet.hand); }
    public static GolemBellResetPacket decode(FriendlyByteBuf buf) { return new GolemBellResetPacket(buf.m_130066_(InteractionHand.class)); }
    public void handle(ServerPlayer sender) {
        // The check uses the server's view of the hand, so a packet sent after switching items
        // does nothing.
        if (sender != null && sender.m_21120_(hand).m_41720_() instanceof GolemBellItem) {
            GolemBellItem.resetMarkers(sender.m_21120_(hand), sender);
        }
    }
}
