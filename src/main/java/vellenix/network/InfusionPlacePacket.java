/*
 * Carries a recipe location and a center item stack. When handled on the server, both are passed,
 * with the sending player, to InfusionQuickPlacement.place, which decides what is placed.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.content.InfusionQuickPlacement;

public record InfusionPlacePacket(ResourceLocation recipe, ItemStack center) {
  public void encode(FriendlyByteBuf buffer) { buffer.m_130085_(recipe); buffer.m_130055_(center); }
  /**
   * Reads the recipe location first and then the stack, matching the order encode writes them.
   */
  public static InfusionPlacePacket decode(FriendlyByteBuf buffer) { return new InfusionPlacePacket(buffer.m_130281_(), buffer.m_130267_()); }
  public void handle(ServerPlayer player) { InfusionQuickPlacement.place(player, recipe, center); }
}
