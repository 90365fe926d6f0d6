// Stand-in for Forge's net.minecraftforge.fml.ModContainer: only what this mod calls, with plain bodies.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public abstract class ModContainer {
    private final IModInfo modInfo;
    protected ModContainer(IModInfo modInfo) { this.modInfo = modInfo; }
    public IModInfo getModInfo() { return modInfo; }
}
