// Stand-in for Forge's net.minecraftforge.event.server.ServerAboutToStartEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent { public ServerAboutToStartEvent(MinecraftServer server) { super(server); } }
