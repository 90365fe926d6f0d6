// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: only what this mod calls, with plain bodies.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_6533_();
    void m_5565_(boolean raining);
}
