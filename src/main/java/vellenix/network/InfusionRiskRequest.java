/*
 * Client request for the infusion preview of the block at a position; the server answers the
 * sending player with an InfusionRiskReply. Handling first throttles each player through a shared
 * weak map of their last accepted time. It then checks eligibility and only after that queries the
 * block entity at the position. If that block entity is not an InfusionMatrixBlockEntity, nothing
 * is sent. If the matrix has no preview, the reply carries a null risk and empty amounts.
 */
package vellenix.network;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.AspectAmounts;
import vellenix.content.EssentiaSources;
import vellenix.content.InfusionMatrixBlockEntity;
import vellenix.content.RevealingGear;

public record InfusionRiskRequest(BlockPos pos) {
  /**
   * Server time of each player's last accepted request. Weak keys let an entry drop once its
   * player object is no longer referenced elsewhere.
   */
  private static final Map<ServerPlayer, Integer> LAST = new WeakHashMap<>();

  public void encode(FriendlyByteBuf buf) { buf.m_130064_(pos); }
  public static InfusionRiskRequest decode(FriendlyByteBuf buf) { return new InfusionRiskRequest(buf.m_130135_()); }

  /** The player must wear revealing gear and be looking at the loaded block within reach. */
  public boolean eligible(ServerPlayer player) {
    if (player == null || !RevealingGear.visible(player, false) || !player.m_284548_().m_46805_(pos)) return false;
    // Reach is capped at 16, even when the player's block reach is larger.
    double reach = Math.min(16.0D, player.getBlockReach());
    // The pick must hit a block, and that block must be exactly pos; aiming at a neighbouring
    // block fails.
    return player.m_19907_(reach, 1.0F, false) instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(pos);
  }

  public void handle(ServerPlayer player) {
    if (player == null) return;
    int now = player.f_8924_.m_129921_();
    // The time is stored before the eligibility check, so an ineligible request still starts the
    // cooldown. Example: after a request accepted at 100, one at 109 is dropped because 9 < 10,
    // and one at 110 passes.
    Integer last = LAST.get(player); if (last != null && now - last < 10) return; LAST.put(player, now);
    if (!eligible(player)) return;

    if (player.m_9236_().m_7702_(pos) instanceof InfusionMatrixBlockEntity matrix) {
      var preview = matrix.previewFor(player).orElse(null);
      var required = preview == null ? new AspectAmounts() : preview.required();
      // Available essentia is looked up for the required amounts, so a missing preview gets empty
      // amounts without any lookup.
      var available = preview == null ? new AspectAmounts() : EssentiaSources.available(matrix, required);
      TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InfusionRiskReply(pos, preview == null ? null : preview.risk(), matrix.canRepeat(player), required, available));
    }
  }
}
