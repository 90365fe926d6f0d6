// Stand-in for Forge's net.minecraftforge.forgespi.language.IModFileInfo: only what this mod calls, with plain bodies.
package net.minecraftforge.forgespi.language;

import java.util.List;
import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();
    IModFile getFile();
}
