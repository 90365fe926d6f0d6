// Stand-in for Forge's net.minecraftforge.event.server.ServerStartingEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent { public ServerStartingEvent(MinecraftServer server) { super(server); } }
