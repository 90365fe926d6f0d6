/*
 * Holds one player's research knowledge for the connection that logged in. Login creates a
 * receiver bound to the player's id. `receive` feeds it frames and, once a full snapshot is
 * assembled, converts it against the aspect catalog. Any invalid frame clears the state and
 * disconnects. Every entry point first checks that it is running on the client thread.
 */
package vellenix.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.PlayerKnowledge;
import vellenix.research.sync.KnowledgeTransfer;

/** Keeps the most recent authoritative per-player research snapshot received from the server. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientKnowledge {
  /**
   * Connection seen at login; frames from any other connection are ignored.
   */
  private static Connection connection;
  private static KnowledgeTransfer.Receiver receiver;
  /**
   * Stays null until the first complete snapshot arrives.
   */
  private static PlayerKnowledge knowledge;

  private ClientKnowledge() {}

  /** Returns a defensive copy of the current client-visible snapshot. */
  public static Optional<PlayerKnowledge> snapshot() {
    requireThread();
    return Optional.ofNullable(knowledge).map(PlayerKnowledge::copy);
  }

  @SubscribeEvent
  public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
    requireThread();
    connection = event.getConnection();
    // The receiver is tied to the logging-in player's id and starts with no knowledge.
    receiver = new KnowledgeTransfer.Receiver(event.getPlayer().m_20148_());
    knowledge = null;
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    requireThread();
    // A logout with no connection, or for the tracked one, clears the state; a logout reported for
    // another connection leaves it alone.
    if (event.getConnection() == null || event.getConnection() == connection) clear();
  }

  public static void receive(KnowledgeTransfer.Frame frame, Connection source) {
    requireThread();
    Minecraft minecraft = Minecraft.m_91087_();
    // Frames are accepted only if a receiver exists, they came on the tracked connection, that
    // connection is the live one, and it is still connected.
    if (receiver == null || source != connection || minecraft.m_91403_() == null
      || minecraft.m_91403_().m_104910_() != source || !source.m_129536_()) return;
    try {
      // `accept` returns true once a snapshot is complete. `orElseThrow` then throws if no
      // snapshot is actually present, and the catch handles it like any other invalid frame.
      if (receiver.accept(frame)) {
        knowledge = receiver.snapshot()
          .orElseThrow()
          .toKnowledge(TCAspects.catalog());
      }
    } catch (RuntimeException invalid) {
      // Any invalid frame clears all state before disconnecting, so no partial knowledge is left
      // visible.
      VelleNix.LOGGER.error("Invalid Thaumcraft knowledge synchronization", invalid);
      clear();
      source.m_129507_(Component.m_237113_("Unable to synchronize Thaumcraft knowledge."));
    }
  }

  private static void clear() {
    connection = null;
    receiver = null;
    knowledge = null;
  }

  private static void requireThread() {
    if (!Minecraft.m_91087_().m_18695_()) {
      throw new IllegalStateException("Client knowledge must be accessed on the client thread");
    }
  }
}
