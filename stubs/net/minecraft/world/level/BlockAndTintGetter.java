// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /**
     * Light is always 0 here.
     */
    default int m_45517_(LightLayer layer, BlockPos pos) { return 0; }
    default int m_45524_(BlockPos pos, int darkening) { return 0; }
    default boolean m_45527_(BlockPos pos) { return false; }
}
