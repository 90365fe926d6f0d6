// Stand-in for Minecraft's net.minecraft.world.entity.monster.RangedAttackMob: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);
}
