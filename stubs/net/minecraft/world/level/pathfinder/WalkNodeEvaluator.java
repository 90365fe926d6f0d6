// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.WalkNodeEvaluator: only what this mod calls, with plain bodies.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.level.BlockGetter;

public class WalkNodeEvaluator extends NodeEvaluator {
    /**
     * Always OPEN, unlike vanilla's block check.
     */
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) { return BlockPathTypes.OPEN; }
}
