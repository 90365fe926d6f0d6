// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestListener: only what this mod calls, with plain bodies.
package net.minecraft.gametest.framework;

public interface GameTestListener {
    void m_8073_(GameTestInfo info);
    void m_142378_(GameTestInfo info);
    void m_8066_(GameTestInfo info);
}
