// Stand-in for Minecraft's net.minecraft.client.color.block.BlockColors: only what this mod calls, with plain bodies.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /**
     * Always -1 here; Minecraft uses registered tints.
     */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) { return -1; }
}
