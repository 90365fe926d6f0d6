// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathFinder: only what this mod calls, with plain bodies.
package net.minecraft.world.level.pathfinder;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) { this.nodeEvaluator = nodeEvaluator; this.maxVisitedNodes = maxVisitedNodes; }
}
