/*
 * Packet with no fields, so encoding writes nothing and decoding reads nothing. Each decode
 * returns a new empty instance.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

public record HoverTogglePacket() {
  public void encode(FriendlyByteBuf buffer) {}

  public static HoverTogglePacket decode(FriendlyByteBuf buffer) { return new HoverTogglePacket(); }
}
