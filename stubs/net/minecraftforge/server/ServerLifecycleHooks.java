// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: only what this mod calls, with plain bodies.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;
    public static MinecraftServer getCurrentServer() { return currentServer; }
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
