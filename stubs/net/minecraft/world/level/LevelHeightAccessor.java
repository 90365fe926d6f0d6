// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    /**
     * Fixed at -64 here; Minecraft takes the lowest build height from the dimension type.
     */
    default int m_141937_() { return -64; }
    default int m_151558_() { return 320; }
    default boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return m_151570_(pos); }
}
