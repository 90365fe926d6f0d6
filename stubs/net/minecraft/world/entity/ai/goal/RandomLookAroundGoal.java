// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }

    /**
     * Always false, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
