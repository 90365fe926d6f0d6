// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected final float f_25514_;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance) { this(mob, lookAt, distance, 0.02F); }
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance, float probability) { this.f_25512_ = mob; this.f_25517_ = lookAt; this.f_25514_ = distance; this.f_25516_ = probability; }

    /**
     * Always false here; Minecraft's version sometimes picks a nearby entity of the given class.
     */
    @Override public boolean m_8036_() { return false; }
}
