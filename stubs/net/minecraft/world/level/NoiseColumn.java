// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) { this.minY = minY; this.column = column; }
    /**
     * A y outside the column gives null here, unlike Minecraft, which gives air.
     */
    public BlockState m_183556_(int y) { int i = y - minY; return i >= 0 && i < column.length ? column[i] : null; }
}
