// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player; private final Connection connection;
    public ClientPlayerNetworkEvent(LocalPlayer player, Connection connection) { this.player = player; this.connection = connection; }
    public LocalPlayer getPlayer() { return player; }
    public Connection getConnection() { return connection; }
    public static class LoggingIn extends ClientPlayerNetworkEvent { public LoggingIn(LocalPlayer p, Connection c) { super(p, c); } }
    public static class LoggingOut extends ClientPlayerNetworkEvent { public LoggingOut(LocalPlayer p, Connection c) { super(p, c); } }
}
