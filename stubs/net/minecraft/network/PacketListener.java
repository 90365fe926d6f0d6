// Stand-in for Minecraft's net.minecraft.network.PacketListener: only what this mod calls, with plain bodies.
package net.minecraft.network;

public interface PacketListener {
}
