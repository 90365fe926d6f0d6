// Stand-in for Minecraft's net.minecraft.world.entity.projectile.SmallFireball: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class SmallFireball extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }
    public SmallFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(null, level);
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d != 0.0D) { f_36813_ = dx / d * 0.1D; f_36814_ = dy / d * 0.1D; f_36815_ = dz / d * 0.1D; }
    }
    /**
     * Stores the direction as given, while Minecraft's constructor scales it to length 0.1, as the
     * shooter constructor above does.
     */
    public SmallFireball(Level level, double x, double y, double z, double dx, double dy, double dz) { super(null, level); m_6034_(x, y, z); f_36813_ = dx; f_36814_ = dy; f_36815_ = dz; }

}
