// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo: only what this mod calls, with plain bodies.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();
    String getVersion();
    IModFileInfo getOwningFile();
    List<? extends ModVersion> getDependencies();
    interface ModVersion {
        String getModId();
    }
}
