// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer: only what this mod calls, with plain bodies.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;

public abstract class IntegratedServer extends MinecraftServer {
    protected IntegratedServer(Thread serverThread, PackRepository packRepository, RegistryAccess.Frozen registries, Path worldRoot) { super(serverThread, packRepository, registries, worldRoot); }
}
