// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import java.util.function.BooleanSupplier;
import net.minecraft.world.entity.PathfinderMob;

public class MoveThroughVillageGoal extends Goal {
    protected final PathfinderMob f_25578_;

    public MoveThroughVillageGoal(PathfinderMob mob, double speed, boolean onlyAtNight, int distanceToPoi, BooleanSupplier canDealWithDoors) { this.f_25578_ = mob; }

    /**
     * Always false here, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
