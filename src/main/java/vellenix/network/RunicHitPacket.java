package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Carries two ints, source then target, which decode reads back in the same order that encode
 * writes them.
 */
public record RunicHitPacket(int source, int target) {
  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130130_(source);
    buffer.m_130130_(target);
  }

  public static RunicHitPacket decode(FriendlyByteBuf buffer) {
    return new RunicHitPacket(buffer.m_130242_(), buffer.m_130242_());
  }
}
