/*
 * Carries one research-table action from client to server. The constructor rejects malformed
 * fields, and decode builds through it, so received packets meet the same checks; handle then
 * forwards the action to the open table only when the sender's menu matches.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableMenu;

public record ResearchTableActionPacket(int containerId, ResearchTableBlockEntity.Action action, int q, int r,
                                        String first, String second) {
  public ResearchTableActionPacket {
    // q, r and q+r must each stay within -4..4, so q=3, r=2 gives 5 and is rejected. Each string
    // holds up to 64 of the listed characters, and empty is allowed.
    if (containerId < 0 || containerId > 100 || action == null || first == null || second == null
        || q < -4 || q > 4 || r < -4 || r > 4 || Math.abs(q + r) > 4
        || !first.matches("[a-z0-9_:./-]{0,64}") || !second.matches("[a-z0-9_:./-]{0,64}"))
      throw new IllegalArgumentException("Invalid table intent");
    // Empty strings mean absent: PLACE needs only the first, ERASE and DUPLICATE need neither, and
    // COMBINE and DUPLICATE require q=r=0.
    switch (action) {
      case PLACE -> {
        if (first.isEmpty() || !second.isEmpty()) throw new IllegalArgumentException("Invalid placement");
      }
      case ERASE -> {
        if (!first.isEmpty() || !second.isEmpty()) throw new IllegalArgumentException("Invalid erase");
      }
      case COMBINE -> {
        if (first.isEmpty() || second.isEmpty() || q != 0 || r != 0)
          throw new IllegalArgumentException("Invalid combination");
      }
      case DUPLICATE -> {
        if (!first.isEmpty() || !second.isEmpty() || q != 0 || r != 0)
          throw new IllegalArgumentException("Invalid duplicate");
      }
    }
  }

  public void encode(FriendlyByteBuf buffer) {
    buffer.m_130130_(containerId).m_130068_(action);
    // Single bytes are enough because q and r stay within -4..4, and readByte sign-extends
    // negatives back.
    buffer.writeByte(q).writeByte(r);
    buffer.m_130072_(first, 64).m_130072_(second, 64);
  }

  public static ResearchTableActionPacket decode(FriendlyByteBuf buffer) {
    ResearchTableActionPacket packet = new ResearchTableActionPacket(buffer.m_130242_(),
        buffer.m_130066_(ResearchTableBlockEntity.Action.class), buffer.readByte(), buffer.readByte(),
        buffer.m_130136_(64), buffer.m_130136_(64));
    if (buffer.isReadable()) throw new IllegalArgumentException("Trailing table intent data");
    return packet;
  }

  public void handle(ServerPlayer player) {
    // Ignores the packet unless the open menu is a ResearchTableMenu with this container id, a
    // table and a passing m_6875_ check; empty strings reach act as null.
    if (player == null || !(player.f_36096_ instanceof ResearchTableMenu menu)
        || menu.f_38840_ != containerId || menu.table() == null || !menu.m_6875_(player)) return;
    menu.table().act(player, action, q, r, first.isEmpty() ? null : first, second.isEmpty() ? null : second);
  }
}
