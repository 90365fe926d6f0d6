// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.NodeEvaluator: only what this mod calls, with plain bodies.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);
}
