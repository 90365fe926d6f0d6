/*
 * Request to mark a jar label. It carries the hand, a slot, an aspect string of at most 64
 * characters and an all flag, and the server forwards them to JarLabelItem.mark.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import vellenix.content.JarLabelItem;

public record JarLabelSelectPacket(InteractionHand hand, int slot, String aspect, boolean all) {
  public void encode(FriendlyByteBuf buf) {
    buf.m_130068_(this.hand); buf.m_130130_(this.slot); buf.m_130072_(this.aspect, 64); buf.writeBoolean(this.all);
  }
  public static JarLabelSelectPacket decode(FriendlyByteBuf buf) {
    // Reads the fields in encode's order, and the aspect string keeps the same 64-character limit.
    return new JarLabelSelectPacket(buf.m_130066_(InteractionHand.class), buf.m_130242_(), buf.m_130136_(64), buf.readBoolean());
  }
  public void handle(ServerPlayer player) {
    // Only a null player is filtered here; the slot and aspect reach mark unchecked.
    if (player != null) JarLabelItem.mark(player, hand, slot, aspect, all);
  }
}
