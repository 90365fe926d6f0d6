// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile: only what this mod calls, with plain bodies.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
    String getFileName();
}
