// Stand-in for Minecraft's net.minecraft.core.QuartPos: only what this mod calls, with plain bodies.
package net.minecraft.core;

public class QuartPos {

    public static int m_175400_(int block) { return block >> 2; }
    public static int m_175402_(int quart) { return quart & 3; }
    public static int m_175404_(int quart) { return quart << 2; }
}
