// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class ClientboundCustomPayloadPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final ResourceLocation identifier;
    private final FriendlyByteBuf data;
    /**
     * No payload size check here; Minecraft's constructor throws above 1048576 bytes.
     */
    public ClientboundCustomPayloadPacket(ResourceLocation identifier, FriendlyByteBuf data) { this.identifier = identifier; this.data = data; }
    public ResourceLocation m_132042_() { return identifier; }
    public FriendlyByteBuf m_132045_() { return new FriendlyByteBuf(data.copy()); }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.m_130085_(identifier); buf.writeBytes(data.copy()); }
}
