// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MeleeAttackGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) { this.f_25540_ = mob; this.speedModifier = speedModifier; this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen; }

    /**
     * Always false here; Minecraft's version needs a live target first.
     */
    @Override public boolean m_8036_() { return false; }
}
