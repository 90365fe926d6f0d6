// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) { this.mob = mob; this.speed = speed; }

    /**
     * Always false, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
