// Stand-in for Forge's net.minecraftforge.common.util.BlockSnapshot: only what this mod calls, with plain bodies.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replacedBlock;
    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state) { this.dim = dim; this.level = level; this.pos = pos.m_7949_(); this.replacedBlock = state; }
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) { return new BlockSnapshot(dim, level, pos, level.m_8055_(pos)); }
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) { return create(dim, level, pos); }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getCurrentBlock() { return level.m_8055_(pos); }
    public boolean restore() { return restore(false); }
    public boolean restore(boolean force) { return restore(force, true); }
    /**
     * Here force is ignored and setBlock's result is returned, while Forge returns false without
     * writing when the block has changed and force is false.
     */
    public boolean restore(boolean force, boolean notifyNeighbors) { return level.m_7731_(pos, replacedBlock, notifyNeighbors ? 3 : 2); }
}
