// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RangedAttackGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final RangedAttackMob rangedAttackMob;

    public RangedAttackGoal(RangedAttackMob mob, double speed, int attackInterval, float attackRadius) { this(mob, speed, attackInterval, attackInterval, attackRadius); }
    /**
     * Drops speed, intervals and radius; Minecraft stores them for attacks.
     */
    public RangedAttackGoal(RangedAttackMob mob, double speed, int attackIntervalMin, int attackIntervalMax, float attackRadius) { this.rangedAttackMob = mob; }

    @Override public boolean m_8036_() { return false; }
}
