// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppingEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent { public ServerStoppingEvent(MinecraftServer server) { super(server); } }
