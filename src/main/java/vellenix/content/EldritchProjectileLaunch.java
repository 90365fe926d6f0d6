/*
 * Sets up and aims Eldritch projectiles. initialize copies a shooter's angles and position onto a
 * projectile and passes a derived direction to the projectile's m_6686_. shoot turns any direction
 * into a noisy motion scaled by speed, with rotations that match it. The two helpers share no
 * state, and each writes directly onto the projectile it is given.
 */
package vellenix.content;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/// Launch helpers for Eldritch projectiles.
class EldritchProjectileLaunch {

    private EldritchProjectileLaunch() {
    }

    static void initialize(Projectile projectile, LivingEntity shooter) {
        // Both shooter angles are converted from degrees to radians for the Mth calls; the raw
        // degree values are what gets copied onto the projectile.
        float yaw = shooter.m_146908_() / 180.0F * (float) Math.PI;
        float pitch = shooter.m_146909_() / 180.0F * (float) Math.PI;
        projectile.m_5602_(shooter);
        projectile.m_146922_(shooter.m_146908_());
        projectile.m_146926_(shooter.m_146909_());
        projectile.m_6034_(
                shooter.m_20185_() - Mth.m_14089_(yaw) * 0.16F,
                shooter.m_20188_() - 0.10000000149011612D,
                shooter.m_20189_() - Mth.m_14031_(yaw) * 0.16F);
        projectile.m_6686_(
                -Mth.m_14031_(yaw) * Mth.m_14089_(pitch) * 0.4F,
                -Mth.m_14031_(pitch) * 0.4F,
                Mth.m_14089_(yaw) * Mth.m_14089_(pitch) * 0.4F,
                1.5F, 1.0F);
    }

    static void shoot(Projectile projectile, RandomSource random,
                      double x, double y, double z, float speed, float divergence) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // NaN fails the > test and infinities fail isFinite, so zero, tiny, NaN or overflowing
        // input leaves motion at Vec3.f_82478_ instead of dividing by a bad length.
        if (!(length > 1.0E-12F) || !Float.isFinite(length)) {
            projectile.m_20256_(Vec3.f_82478_);
            return;
        }
        double noise = 0.007499999832361937D * divergence;
        // Normalising first keeps the noise independent of input size: (3, 0, 4) has length 5 and
        // becomes (0.6, 0, 0.8) before each axis gets its own noise term.
        Vec3 motion = new Vec3(
                x / length + random.m_188583_() * noise,
                y / length + random.m_188583_() * noise,
                z / length + random.m_188583_() * noise).m_82490_(speed);
        projectile.m_20256_(motion);
        // Rotations come from the final noisy motion: yRot is atan2 of x over z and xRot is atan2
        // of y over the horizontal length, both in degrees.
        float yRot = (float)(Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0D / (float) Math.PI);
        float xRot = (float)(Math.atan2(motion.f_82480_, (float) Math.sqrt(motion.f_82479_ * motion.f_82479_
                + motion.f_82481_ * motion.f_82481_)) * 180.0D / (float) Math.PI);
        projectile.m_146922_(yRot);
        projectile.m_146926_(xRot);
        // Copying the angles into f_19859_ and f_19860_ as well makes those fields equal the new
        // rotation right after the call.
        projectile.f_19859_ = yRot;
        projectile.f_19860_ = xRot;
    }
}
