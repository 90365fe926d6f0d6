/*
 * Keeps the latest lens packet from the live connection and returns it only while the player is in
 * the dimension the packet names. The stored packet is cleared on logout.
 */
package vellenix.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.LensPacket;

/** Holds the latest scanned-node packet that this player is eligible to receive and render. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientLens {
  private static LensPacket packet;

  private ClientLens() {}

  @SuppressWarnings("resource")
  public static void receive(LensPacket incoming, Connection source) {
    Minecraft minecraft = Minecraft.m_91087_();
    // Only packets from the live, connected connection are stored, and only while a player exists.
    if (minecraft.f_91074_ != null && minecraft.m_91403_() != null && minecraft.m_91403_().m_104910_() == source && source.m_129536_()) packet = incoming;
  }

  @SuppressWarnings("resource")
  public static Optional<LensPacket> display() {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    // The packet is kept across dimension changes but shown only when its dimension matches the
    // current level's dimension id.
    return level != null && packet != null && level.m_46472_().m_135782_().equals(packet.dimension()) ? Optional.of(packet) : Optional.empty();
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    packet = null;
  }
}
