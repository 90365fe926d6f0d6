/*
 * Request naming a menu and a slot to scan. On the server both are handed, with the sending
 * player, to InventoryScanning.request; no checks happen in this record.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import vellenix.research.InventoryScanning;

/** Inventory slot scan request. */
public record InventoryScanPacket(int menu, int slot) {
  public void encode(FriendlyByteBuf b) { b.m_130130_(menu); b.m_130130_(slot); }

  /**
   * Reads the menu and then the slot, matching encode's order.
   */
  public static InventoryScanPacket decode(FriendlyByteBuf b) { return new InventoryScanPacket(b.m_130242_(), b.m_130242_()); }

  public void handle(ServerPlayer p) { InventoryScanning.request(p, menu, slot); }
}
