/*
 * Client hover request that carries a request number and an item stack. The server resolves the
 * stack's aspects against the player's knowledge snapshot and replies with an
 * InventoryAspectsReply that carries the same number, so the client can match it. Requests are
 * throttled per player through a shared weak map of the last accepted time. A request dropped by
 * the throttle gets no reply.
 */
package vellenix.network;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import vellenix.content.TCItems;
import vellenix.research.InventoryAspectDisplay;
import vellenix.research.KnowledgeSavedData;

/** Client hover request for the aspects of a stack. */
public record InventoryAspectsRequest(
    int request,
    ItemStack stack
) {
  /**
   * Server time of each player's last accepted hover request, weakly keyed by player.
   */
  private static final Map<ServerPlayer, Integer> LAST = new WeakHashMap<>();

  public void encode(FriendlyByteBuf buf) { buf.m_130130_(this.request); buf.m_130055_(this.stack); }
  public static InventoryAspectsRequest decode(FriendlyByteBuf buf) {
    InventoryAspectsRequest packet = new InventoryAspectsRequest(buf.m_130242_(), buf.m_130267_());
    // Bytes left after the stack mean the frame does not match this layout, so it is rejected.
    if (buf.isReadable()) throw new IllegalArgumentException("Trailing aspect request data");
    return packet;
  }

  public void handle(ServerPlayer player) {
    if (player == null) return;
    int now = player.f_8924_.m_129921_();
    // Example: after a request accepted at 20, requests at 21 to 23 are dropped, and one at 24
    // passes.
    Integer last = LAST.get(player); if (last != null && now - last < 4) return; LAST.put(player, now);
    // Oversized tags are skipped instead of resolved.
    var icons = this.stack.m_41782_() && this.stack.m_41783_().m_263179_() > 262_144
        ? List.<InventoryAspectDisplay.Icon>of()
        : InventoryAspectDisplay.resolve(this.stack, KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_()).orElse(null));
    // This overrides the icons computed above. When the hovered stack is empty, both menu fields
    // refer to the same menu, and that menu's m_142621_ stack is a thaumometer, the player's own
    // aspects are resolved instead.
    if (this.stack.m_41619_() && player.f_36096_ == player.f_36095_ && player.f_36096_.m_142621_().m_150930_(TCItems.THAUMOMETER.get())) {
      // A missing knowledge snapshot is passed on as null, as in the resolve call above.
      icons = InventoryAspectDisplay.resolveSelf(player, KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_()).orElse(null));
    }
    // The reply's constructor rejects more than 128 icons, so an oversized result throws here
    // instead of being sent.
    TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InventoryAspectsReply(this.request, icons));
  }
}
