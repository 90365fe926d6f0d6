// Stand-in for Minecraft's net.minecraft.client.renderer.BiomeColors: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    /**
     * Always 0, with no biome lookup.
     */
    public static int m_108793_(BlockAndTintGetter level, BlockPos pos) { return 0; }
}
