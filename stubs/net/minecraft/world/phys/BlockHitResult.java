// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: only what this mod calls, with plain bodies.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) { this(false, location, direction, pos, inside); }
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos pos, boolean inside) { super(location); this.miss = miss; this.direction = direction; this.blockPos = pos; this.inside = inside; }
    public BlockPos m_82425_() { return blockPos; }
    public Direction m_82434_() { return direction; }
    public BlockPos getBlockPos() { return blockPos; }
    public Direction getDirection() { return direction; }
    /**
     * Nothing here can set miss, so this always gives BLOCK, while Minecraft also builds miss
     * results.
     */
    public HitResult.Type m_6662_() { return miss ? HitResult.Type.MISS : HitResult.Type.BLOCK; }
}
