// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }
    /**
     * Ignores selector; Minecraft filters candidate targets with it before choosing the nearest.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) { super(mob, mustSee, mustReach); this.f_26048_ = targetType; this.f_26049_ = randomInterval; }

    @Override public boolean m_8036_() { return false; }
}
