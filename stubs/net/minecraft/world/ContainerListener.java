// Stand-in for Minecraft's net.minecraft.world.ContainerListener: only what this mod calls, with plain bodies.
package net.minecraft.world;

public interface ContainerListener {
    void m_5757_(Container container);
}
