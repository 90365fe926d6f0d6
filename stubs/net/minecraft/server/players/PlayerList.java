// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: only what this mod calls, with plain bodies.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    /**
     * Stays empty unless callers add through m_11314_; Minecraft fills it as players join.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    public PlayerList(MinecraftServer server) { this.server = server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11255_(String name) { for (ServerPlayer p : players) if (p.m_7755_().getString().equalsIgnoreCase(name)) return p; return null; }
    public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; }
    public MinecraftServer m_7873_() { return server; }
}
