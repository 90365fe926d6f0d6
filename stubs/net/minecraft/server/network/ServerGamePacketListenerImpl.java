// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: only what this mod calls, with plain bodies.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements net.minecraft.network.protocol.game.ServerGamePacketListener {
    public final Connection f_9742_;
    public ServerPlayer f_9743_;
    private final MinecraftServer server;
    private int f_9737_;
    /**
     * Unlike the game, this does not become the connection's packet listener.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) { this.server = server; this.f_9742_ = connection; this.f_9743_ = player; player.f_8906_ = this; }
    public void m_9829_(Packet<?> packet) { f_9742_.m_129512_(packet); }
    public void send(Packet<?> packet) { m_9829_(packet); }
}
