// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener extends net.minecraft.network.PacketListener {
}
