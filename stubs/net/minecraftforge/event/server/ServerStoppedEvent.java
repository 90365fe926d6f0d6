// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent { public ServerStoppedEvent(MinecraftServer server) { super(server); } }
