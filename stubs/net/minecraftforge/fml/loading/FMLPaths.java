// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");
    private final String relative;
    FMLPaths(String relative) { this.relative = relative; }
    /**
     * Uses fml.gameDir or the working directory, while Forge uses the launcher's game directory.
     */
    public Path get() { Path game = Paths.get(System.getProperty("fml.gameDir", ".")).toAbsolutePath().normalize(); return relative.isEmpty() ? game : game.resolve(relative); }
}
