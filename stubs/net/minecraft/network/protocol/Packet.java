// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol;

public interface Packet<T extends net.minecraft.network.PacketListener> {
void m_5779_(net.minecraft.network.FriendlyByteBuf buf);
}
