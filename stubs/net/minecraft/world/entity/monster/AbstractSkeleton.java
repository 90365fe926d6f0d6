// Stand-in for Minecraft's net.minecraft.world.entity.monster.AbstractSkeleton: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) { super(type, level); }

    /**
     * Does nothing here; Minecraft's skeleton fires an arrow.
     */
    @Override public void m_6504_(LivingEntity target, float power) {}
}
