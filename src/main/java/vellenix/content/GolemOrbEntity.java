/*
 * Homing projectile that curves toward a target whose entity id is synced through entity data,
 * expires after a fixed age and damages what it hits, with a red variant that lives longer and
 * hits harder. Launch aiming is delegated to EldritchProjectileLaunch. Each tick adds a pull
 * toward the target and clamps the velocity. Any hit plays a sound, sends a burst effect and
 * discards the orb, while being struck by an entity redirects it.
 */
package vellenix.content;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import vellenix.network.FocusEffectPacket;

public class GolemOrbEntity extends ThrowableProjectile {
    /**
     * Entity id of the homing target; -1 marks no target.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(
            GolemOrbEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Red orbs last 240 ticks instead of 160 and deal full rather than 0.6 times damage.
     */
    private static final EntityDataAccessor<Boolean> RED = SynchedEntityData.m_135353_(
            GolemOrbEntity.class,
            EntityDataSerializers.f_135035_);

    public GolemOrbEntity(EntityType<? extends GolemOrbEntity> type, Level level) {
        super((EntityType) type, level);
    }

    public GolemOrbEntity(Level level, LivingEntity owner, LivingEntity target, boolean red) {
        this(TCEntities.GOLEM_ORB.get(), level);
        EldritchProjectileLaunch.initialize(this, owner);
        f_19804_.m_135381_(TARGET, target == null ? -1 : target.m_19879_());
        f_19804_.m_135381_(RED, red);
    }

    @Override
    protected void m_8097_() {
        // Defaults match an orb with no target that is not red.
        f_19804_.m_135372_(TARGET, -1);
        f_19804_.m_135372_(RED, false);
    }

    public boolean red() {
        return f_19804_.m_135370_(RED);
    }

    @Override
    public void m_6686_(double x, double y, double z, float speed, float spread) {
        EldritchProjectileLaunch.shoot(this, f_19796_, x, y, z, speed, spread);
    }

    /**
     * Moves the orb half of its horizontal motion ahead, leaving height unchanged: motion (0.4,
     * 0.1, -0.2) shifts x by 0.2 and z by -0.1.
     */
    public void advanceCultistLaunch() {
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_ / 2.0, m_20186_(), m_20189_() + motion.f_82481_ / 2.0);
    }

    @Override
    protected float m_7139_() {
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > (red() ? 240 : 160)) {
            m_146870_();
            return;
        }
        if (m_9236_().m_6815_(f_19804_.m_135370_(TARGET)) instanceof LivingEntity target) {
            double distance = Math.sqrt(m_20280_(target));
            // Guards the divisions below when the orb sits on the target.
            if (distance <= 1.0E-12) {
                return;
            }
            // Adds 0.2 along the unit direction to a point at 60% of the target's height, then
            // clamps each component to plus or minus 0.25. A target 10 blocks away along x adds 10
            // * 0.2 / 10 = 0.2 to x; with 0.2 already there that gives 0.4, clamped to 0.25.
            Vec3 motion = m_20184_().m_82520_(
                    (target.m_20185_() - m_20185_()) * 0.2 / distance,
                    (target.m_20186_() + target.m_20206_() * 0.6 - m_20186_()) * 0.2 / distance,
                    (target.m_20189_() - m_20189_()) * 0.2 / distance);
            m_20334_(
                    Mth.m_14036_((float) motion.f_82479_, -0.25F, 0.25F),
                    Mth.m_14036_((float) motion.f_82480_, -0.25F, 0.25F),
                    Mth.m_14036_((float) motion.f_82481_, -0.25F, 0.25F));
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }
        // Damage needs an entity hit and a living owner that has the attribute; its value is
        // scaled by 1 for red orbs and 0.6 otherwise, so 10 gives 10 or 6. Block hits skip damage
        // but still get the effects below.
        if (hit instanceof EntityHitResult entityHit && m_19749_() instanceof LivingEntity owner) {
            AttributeInstance damage = owner.m_21051_(Attributes.f_22281_);
            if (damage != null) {
                entityHit.m_82443_().m_6469_(
                        m_9236_().m_269111_().m_269104_(this, owner),
                        (float) damage.m_22135_() * (red() ? 1F : 0.6F));
            }
        }
        // The difference of two random floats times 0.2 gives a pitch between 0.8 and 1.2.
        m_5496_(TCSounds.SHOCK.get(), 1F, 1F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F);
        FocusEffectPacket.burst(m_9236_(), m_20182_(), 1F);
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        if (m_6673_(source)) {
            return false;
        }
        m_5834_();
        // Damage with no entity behind it does not deflect the orb.
        if (source.m_7639_() == null) {
            return false;
        }
        // The new velocity is the source entity's m_20154_ vector scaled by 0.9.
        m_20256_(source.m_7639_().m_20154_().m_82490_(0.9));
        m_5496_(TCSounds.ZAP.get(), 1F, 1F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F);
        return true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet, so the client builds this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
