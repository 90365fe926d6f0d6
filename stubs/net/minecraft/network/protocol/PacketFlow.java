// Stand-in for Minecraft's net.minecraft.network.protocol.PacketFlow: only what this mod calls, with plain bodies.
package net.minecraft.network.protocol;

public enum PacketFlow {
SERVERBOUND, CLIENTBOUND;
}
