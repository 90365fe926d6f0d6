// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundGameEventPacket: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;

public class ClientboundGameEventPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public static class Type { final int id; public Type(int id) { this.id = id; } }
    public static final Type f_132159_ = new Type(6);
    private final Type event;
    private final float param;
    public ClientboundGameEventPacket(Type event, float param) { this.event = event; this.param = param; }
    @Override public void m_5779_(FriendlyByteBuf buf) { buf.writeByte(event.id); buf.writeFloat(param); }
}
