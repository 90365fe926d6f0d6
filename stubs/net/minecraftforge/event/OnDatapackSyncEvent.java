// Stand-in for Forge's net.minecraftforge.event.OnDatapackSyncEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList; private final ServerPlayer player;
    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) { this.playerList = playerList; this.player = player; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerPlayer getPlayer() { return player; }
}
