// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: only what this mod calls, with plain bodies.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * Always true here; Minecraft checks the position against the border.
     */
    public boolean m_61937_(BlockPos pos) { return true; }
}
