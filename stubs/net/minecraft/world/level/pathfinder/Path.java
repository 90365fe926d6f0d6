// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path: only what this mod calls, with plain bodies.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    /**
     * Nothing in this stub advances this index, so it stays 0 and only an empty path counts as
     * done.
     */
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }

    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node m_77375_(int index) { return nodes.get(index); }
    public int m_77398_() { return nodes.size(); }
    public int m_77399_() { return nextNodeIndex; }
    public boolean m_77403_() { return reached; }
}
