/*
 * Stores the Eldritch Shield charge for one entity on the live connection and draws it as runes
 * above the hotbar. Values are readable only while the local player's entity id and connection
 * match the last packet; otherwise they read as zero.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.RunicChargePacket;

/** Stores the authoritative Eldritch Shield charge shown by the client HUD. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientRunicShield {
  private static int charge;
  private static int maximum;
  /**
   * -1 means no packet has arrived since startup or the last logout.
   */
  private static int entityId = -1;
  private static Connection connection;

  private ClientRunicShield() {}

  public static void receive(RunicChargePacket packet, Connection source) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.m_91403_() == null || minecraft.m_91403_().m_104910_() != source) return;
    connection = source;
    entityId = packet.entityId();
    // Both values are clamped: a maximum of -3 becomes 0, and a charge of 12 with a maximum of 10
    // becomes 10.
    maximum = Math.max(0, packet.maximum());
    charge = Math.max(0, Math.min(maximum, packet.charge()));
  }

  @SuppressWarnings("resource")
  private static boolean valid() {
    Minecraft minecraft = Minecraft.m_91087_();
    return minecraft.f_91074_ != null && minecraft.f_91074_.m_19879_() == entityId
      && minecraft.m_91403_() != null && minecraft.m_91403_().m_104910_() == connection;
  }

  public static int charge() { return valid() ? charge : 0; }

  public static int maximum() { return valid() ? maximum : 0; }

  /** Draws up to ten shield runes above the hotbar, scaled to the current charge. */
  @SuppressWarnings("deprecation")
  public static void render(GuiGraphics graphics, int width, int height) {
    Minecraft minecraft = Minecraft.m_91087_();
    // Draws nothing for creative or spectator players, or while the GUI is hidden.
    if (!valid() || charge <= 0 || maximum <= 0 || minecraft.f_91074_.m_7500_()
      || minecraft.f_91074_.m_5833_() || minecraft.f_91066_.f_92062_) return;
    ResourceLocation texture = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    RenderSystem.enableBlend();
    graphics.m_280168_().m_85836_();
    // Origin is the hotbar's left edge (half the width minus 91), 39 pixels above the bottom.
    graphics.m_280168_().m_252880_(width / 2 - 91, height - 39, 0);
    // The rune count is charge/maximum × 10, rounded up. For example, charge 7 of 20 gives 3.5, so
    // runes 0 to 3 are drawn; a full charge draws 10.
    for (int rune = 0; rune < (float) charge / (float) maximum * 10; ++rune) {
      graphics.m_280246_(1, 1, 1, 1);
      LegacyGui.blit(graphics, texture, rune * 8, 0, 160, 16, 9, 9);
      // Half-scale overlay pass: an x of rune × 16 at half scale lands on the base icon at rune ×
      // 8.
      graphics.m_280168_().m_85836_();
      graphics.m_280168_().m_85841_(.5F, .5F, .5F);
      // Alpha pulses between 0.2 and 1.0 with the player's tick count, offset per rune so the
      // runes shimmer out of step.
      graphics.m_280246_(1, .75F, .24F, Mth.m_14031_(minecraft.f_91074_.f_19797_ / 4F + rune) * .4F + .6F);
      LegacyGui.blit(graphics, texture, rune * 16, 0, rune * 16, 96, 16, 16);
      graphics.m_280168_().m_85849_();
    }
    // Resets the colour and pops the outer pose so later HUD drawing is unaffected.
    graphics.m_280246_(1, 1, 1, 1);
    graphics.m_280168_().m_85849_();
    RenderSystem.disableBlend();
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    maximum = 0;
    charge = 0;
    entityId = -1;
    connection = null;
  }
}
