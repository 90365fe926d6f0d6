// Stand-in for Minecraft's net.minecraft.network.Connection: only what this mod calls, with plain bodies.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private boolean connected = true;
    private Component disconnectedReason;
    public Connection(PacketFlow receiving) { this.receiving = receiving; }
    /**
     * Empty body, so packets are dropped; Minecraft sends them over the channel.
     */
    public void m_129512_(Packet<?> packet) {}
    public void send(Packet<?> packet) { m_129512_(packet); }
    public boolean m_129536_() { return connected; }
    public boolean isConnected() { return m_129536_(); }
    public void m_129507_(Component reason) { connected = false; disconnectedReason = reason; }
}
