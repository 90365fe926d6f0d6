// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomStrollGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected final double f_25729_;
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }
    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) { this.f_25725_ = mob; this.f_25729_ = speed; this.f_25730_ = interval; }

    /**
     * Always false; Minecraft's strolls toward a random nearby spot.
     */
    @Override public boolean m_8036_() { return false; }
}
