// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.AvoidEntityGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    protected final Class<T> f_25019_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float distance, double walkSpeed, double sprintSpeed) { this.f_25015_ = mob; this.f_25019_ = avoidClass; }

    /**
     * Always false here, unlike Minecraft.
     */
    @Override public boolean m_8036_() { return false; }
}
