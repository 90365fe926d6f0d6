/*
 * Turns research-completion and warp packets from the live connection into client feedback. A
 * completion shows a toast, records the grid position, and highlights the research key and its
 * category; warp gains show a notice, mostly with a whispering sound. It also handles the client
 * side of a sealed-research rejection.
 */
package vellenix.client;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.TCSounds;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.WarpGainPacket;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;

/** Keeps client-only research completion presentation and warp feedback. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientResearchFeedback {
  /**
   * Insertion-ordered set of research keys and category names to highlight; it only grows until
   * logout.
   */
  private static final LinkedHashSet<String> HIGHLIGHTED = new LinkedHashSet<>();
  /**
   * Grid position of the last non-virtual completion; logout does not reset it.
   */
  private static int lastColumn;
  private static int lastRow;

  private ClientResearchFeedback() {}

  /**
   * Returns an immutable copy, so callers cannot change the set.
   */
  public static Set<String> highlighted() { return Set.copyOf(HIGHLIGHTED); }

  public static int lastColumn() { return lastColumn; }

  public static int lastRow() { return lastRow; }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    HIGHLIGHTED.clear();
  }

  @SuppressWarnings("resource")
  public static void receive(ResearchCompletionPacket packet, Connection source) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null || minecraft.m_91403_() == null
      || minecraft.m_91403_().m_104910_() != source || !source.m_129536_()) return;
    // Virtual completions skip the toast, position and highlights, but warp feedback below still
    // applies.
    if (!packet.virtual()) {
      minecraft.m_91300_().m_94922_(new ResearchCompletionToast(packet, source));
      lastColumn = packet.column();
      lastRow = packet.row();
      HIGHLIGHTED.add(packet.key());
      // The category is highlighted only when the key is found in the bundled catalog.
      ResearchCatalogs.bundled().find(packet.key()).ifPresent(entry -> HIGHLIGHTED.add(entry.category()));
    }
    if (packet.permanentWarp() > 0) warp("tc.addwarp");
    if (packet.stickyWarp() > 0) warp("tc.addwarpsticky");
  }

  /** Closes open screens and shows the sealed-research rejection message. */
  @SuppressWarnings("resource")
  public static void sealedResearch() {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null) return;
    // Closes the player's container before clearing the screen. The true flag sends the message to
    // the overlay rather than chat.
    minecraft.f_91074_.m_6915_();
    minecraft.m_91152_(null);
    minecraft.f_91074_.m_5661_(
      Component.m_237115_("thaumcraft.research.eldritch_sealed")
        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
  }

  @SuppressWarnings("resource")
  private static void warp(String key) {
    ClientScanFeedback.notice(I18n.m_118938_(key));
    Minecraft.m_91087_().f_91074_.m_5496_(TCSounds.WHISPERS.get(), 0.5F, 1.0F);
  }

  @SuppressWarnings("resource")
  public static void receiveWarp(WarpGainPacket packet, Connection source) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null || minecraft.m_91403_() == null
      || minecraft.m_91403_().m_104910_() != source || !source.m_129536_()) return;
    // A negative amount shows a notice only for a sticky removal; other removals are silent.
    if (packet.amount() < 0) {
      if (packet.kind() == PlayerKnowledge.WarpKind.STICKY) ClientScanFeedback.notice(I18n.m_118938_("tc.removewarpsticky"));
      return;
    }
    switch (packet.kind()) {
      case PERMANENT -> warp("tc.addwarp");
      case STICKY -> warp("tc.addwarpsticky");
      // Temporary warp gets a notice but no sound.
      case TEMPORARY -> ClientScanFeedback.notice(I18n.m_118938_("tc.addwarptemp"));
    }
  }
}
