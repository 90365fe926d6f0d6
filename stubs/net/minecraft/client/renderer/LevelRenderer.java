// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
    /**
     * Always 0 here.
     */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) { return 0; }
    public void m_109818_() { }
}
