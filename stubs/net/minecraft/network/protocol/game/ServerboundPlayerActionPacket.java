// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;

public class ServerboundPlayerActionPacket implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND }
    private final BlockPos pos;
    private final Direction direction;
    private final Action action;
    private final int sequence;
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction, int sequence) { this.action = action; this.pos = pos; this.direction = direction; this.sequence = sequence; }
    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) { this(action, pos, direction, 0); }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130068_(action); buf.m_130064_(pos); buf.writeByte(direction.m_122411_()); buf.m_130130_(sequence); }
}
