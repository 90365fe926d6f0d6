// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) { super(mob, true); this.toIgnoreDamage = toIgnoreDamage; }

    @Override public boolean m_8036_() { return false; }
    /**
     * Drops its classes; Minecraft skips alerting mobs of those types.
     */
    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) { this.alertSameType = true; return this; }
    protected void m_26047_() {}
}
