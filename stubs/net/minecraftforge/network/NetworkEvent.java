// Stand-in for Forge's net.minecraftforge.network.NetworkEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final Connection networkManager; private final NetworkDirection networkDirection; private final ServerPlayer sender;
        private boolean packetHandled;
        public Context(Connection networkManager, NetworkDirection networkDirection, ServerPlayer sender) { this.networkManager = networkManager; this.networkDirection = networkDirection; this.sender = sender; }
        public NetworkDirection getDirection() { return networkDirection; }
        public Connection getNetworkManager() { return networkManager; }
        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
        /**
         * Runs the task at once on the caller's thread; Forge hands it to the main thread when
         * called elsewhere.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) { runnable.run(); return CompletableFuture.completedFuture(null); }
    }
}
