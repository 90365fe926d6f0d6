// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean f_26136_;
    protected LivingEntity f_26137_;

    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }
    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) { this.f_26135_ = mob; this.f_26136_ = mustSee; }

    /**
     * Checks only a live target; Minecraft also checks range, team and sight.
     */
    @Override public boolean m_8045_() { return f_26135_.m_5448_() != null && f_26135_.m_5448_().m_6084_(); }
    @Override public void m_8056_() {}
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
}
