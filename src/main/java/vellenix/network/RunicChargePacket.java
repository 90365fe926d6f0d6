package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Carries an entity id, a charge and a maximum as three ints, written and read back in the same
 * order with no range checks.
 */
public record RunicChargePacket(int entityId, int charge, int maximum) {
  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130130_(entityId);
    buffer.m_130130_(charge);
    buffer.m_130130_(maximum);
  }

  public static RunicChargePacket decode(FriendlyByteBuf buffer) {
    return new RunicChargePacket(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_());
  }
}
