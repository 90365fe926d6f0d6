// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Always OAK in this stub; Minecraft keeps a variant that can be set.
 */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) { this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level); m_5602_(shooter); }

    protected float m_7139_() { return getGravity(); }
    protected float getGravity() { return 0.03F; }
}
