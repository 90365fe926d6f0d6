// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener extends net.minecraft.network.PacketListener {
}
