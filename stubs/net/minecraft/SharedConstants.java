// Stand-in for Minecraft's net.minecraft.SharedConstants: only what this mod calls, with plain bodies.
package net.minecraft;

public class SharedConstants {
    public static final int f_136183_ = 3465;
    private static final WorldVersion CURRENT = () -> new WorldVersion.DataVersion(f_136183_);
    public static WorldVersion m_183709_() { return CURRENT; }
}
