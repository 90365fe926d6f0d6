/*
 * Carries a menu, a slot and whether scanning of that slot is being tracked. Fields are written
 * and read in declaration order.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

/** Scan tracking state of an inventory slot. */
public record InventoryScanStatus(int menu, int slot, boolean tracking) {
  public void encode(FriendlyByteBuf b) { b.m_130130_(menu); b.m_130130_(slot); b.writeBoolean(tracking); }

  /**
   * Reads menu, slot, then the flag, mirroring encode.
   */
  public static InventoryScanStatus decode(FriendlyByteBuf b) { return new InventoryScanStatus(b.m_130242_(), b.m_130242_(), b.readBoolean()); }
}
