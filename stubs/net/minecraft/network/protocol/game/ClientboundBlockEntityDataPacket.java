// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;
    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) { this.pos = pos; this.tag = tag.m_128456_() ? null : tag; }
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) { return new ClientboundBlockEntityDataPacket(be.m_58899_(), be.m_5995_()); }
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) { return m_195640_(be); }
    public CompoundTag getTag() { return tag; }
    /**
     * Writes only the position and the tag; Minecraft's packet also writes the block entity type's
     * id between them.
     */
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130064_(pos); buf.m_130079_(tag); }
}
