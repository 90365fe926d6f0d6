// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine: only what this mod calls, with plain bodies.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    /**
     * Empty: no relighting here.
     */
    public void m_7174_(BlockPos pos) {}
}
