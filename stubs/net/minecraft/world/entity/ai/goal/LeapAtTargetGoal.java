// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LeapAtTargetGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) { this.mob = mob; this.yd = yd; }

    /**
     * Always false, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
