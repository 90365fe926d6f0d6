// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; }

    /**
     * Always false here, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
