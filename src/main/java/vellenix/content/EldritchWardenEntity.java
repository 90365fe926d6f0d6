/*
 * Hall boss that spends 150 ticks rising from the floor, then fights in melee up close and with
 * orbs or a screech at range. The server broadcasts entity event 18 once when spawnTimer equals
 * 150, and clients copy the timer on receipt. While the timer is above zero the boss takes no
 * damage, heals, keeps only vertical motion and skips both attack goals. Arm-lift events drive
 * client-side animation values that decay each tick.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import vellenix.client.EldritchWisps;
import vellenix.network.FocusEffectPacket;

/**
 * Boss of the warden hall: a giant guardian that rises out of the floor over 150 ticks, throws
 * eldritch orbs from alternating arms and screeches at targets within sight.
 */
public class EldritchWardenEntity extends ThaumcraftBossEntity implements EldritchMob, RangedAttackMob {
    /**
     * Client animation value: events set it to 0.5 for an orb or 0.9 for a screech, and each tick
     * takes 0.05 off, so 0.5 falls to about zero in ten ticks.
     */
    public float leftArmLift;
    public float rightArmLift;
    /**
     * Server-side toggle flipped before each orb, so throws alternate right, left, right, starting
     * with the right arm.
     */
    private boolean lastRight;

    public EldritchWardenEntity(EntityType<? extends EldritchWardenEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // Max health 400, movement speed 0.33, attack damage 10 and armor 4, layered on the common
        // boss attributes.
        return bossAttributes()
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Fires every 20 to 40 ticks while the target is within 24 blocks, moving at normal speed.
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 20, 40, 24.0F) {
            @Override
            public boolean m_8036_() {
                LivingEntity target = m_5448_();
                // Orbs are thrown only at targets at least 8 blocks away; closer ones get melee.
                return spawnTimer <= 0 && super.m_8036_() && target != null && target.m_6084_()
                        && m_20280_(target) >= 64.0;
            }
        });
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.1, false) {
            @Override
            public boolean m_8036_() {
                return spawnTimer <= 0 && super.m_8036_();
            }
        });
        f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 0.8));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Random interval 0 lets it look for a player every tick; the target must be in sight but
        // need not be reachable.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    /**
     * Adds 4 on top of the armor attribute, so base armor is 8.
     */
    @Override public int m_21230_() { return super.m_21230_() + 4; }
    @Override public boolean m_5825_() { return true; }
    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return 3.1F; }
    @Override public boolean m_7307_(Entity entity) { return entity instanceof EldritchMob; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Nothing hurts it while it is still rising out of the floor.
        return spawnTimer <= 0 && super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        // The server syncs the entrance once, when the timer is exactly 150.
        if (!m_9236_().f_46443_ && spawnTimer == 150) m_9236_().m_7605_(this, (byte) 18);
        // While rising, it heals 2 health each tick and loses horizontal velocity, so nothing can
        // push it off its spot.
        if (spawnTimer > 0) {
            m_5634_(2.0F);
            m_20256_(new Vec3(0.0, m_20184_().f_82480_, 0.0));
        }
        // Runs after the velocity is pinned, so this tick's movement already uses it.
        super.m_8119_();
        // Client only: the arm lifts fall toward zero and EldritchWisps.shroud runs every tick.
        if (m_9236_().f_46443_) {
            if (leftArmLift > 0.0F) leftArmLift -= 0.05F;
            if (rightArmLift > 0.0F) rightArmLift -= 0.05F;
            EldritchWisps.shroud(this);
        }
    }

    @Override
    public void m_7822_(byte id) {
        // 15 and 16 lift one arm for an orb, 17 both for a screech, 18 starts the entrance.
        if (id == 15) leftArmLift = 0.5F;
        else if (id == 16) rightArmLift = 0.5F;
        else if (id == 17) {
            leftArmLift = 0.9F;
            rightArmLift = 0.9F;
        } else if (id == 18) spawnTimer = 150;
        else super.m_7822_(id);
    }

    @Override
    public void m_6504_(LivingEntity target, float pull) {
        // Orbs and screeches are made on the server only; clients learn of them through entity
        // events.
        if (m_9236_().f_46443_) return;
        // About nine attacks in ten are orbs. Otherwise it is a screech, which fires only when the
        // target is in line of sight.
        if (f_19796_.m_188501_() > 0.1F) {
            EldritchOrbEntity orb = new EldritchOrbEntity(m_9236_(), this);
            lastRight = !lastRight;
            m_9236_().m_7605_(this, (byte) (lastRight ? 16 : 15));
            // The orb starts a block to the side of the throwing arm.
            float yaw = (m_146908_() + (lastRight ? 90 : 180)) % 360.0F * (float) Math.PI / 180F;
            orb.m_6034_(orb.m_20185_() - Mth.m_14089_(yaw), orb.m_20186_() - 0.057777777 * m_20206_(),
                    orb.m_20189_() - Mth.m_14031_(yaw));
            // Leads the target by adding its current horizontal velocity to its position, then
            // shoots at speed 1.0 with spread 2.0.
            orb.m_6686_(target.m_20185_() + target.m_20184_().f_82479_ - m_20185_(),
                    target.m_20186_() - m_20186_() - target.m_20206_() / 2.0F,
                    target.m_20189_() + target.m_20184_().f_82481_ - m_20189_(), 1.0F, 2.0F);
            m_5496_(TCSounds.ELDRITCH_ATTACK.get(), 2.0F, 0.8F + f_19796_.m_188501_() * 0.1F);
            m_9236_().m_7967_(orb);
        } else if (m_21574_().m_148306_(target)) {
            m_9236_().m_7605_(this, (byte) 17);
            // Wither and weakness, level one, for 400 ticks (20 seconds).
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 400, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 0));
            // nextInt(3) gives 0 to 2, so players gain 1 to 3 temporary warp.
            if (target instanceof ServerPlayer player)
                EldritchGuardianEntity.addTemporaryWarp(player, 1 + f_19796_.m_188503_(3));
            m_5496_(TCSounds.ELDRITCH_SCREECH.get(), 3.0F, 0.8F + f_19796_.m_188501_() * 0.1F);
            FocusEffectPacket.sonic(this);
        }
    }

    @Override protected SoundEvent m_7515_() { return TCSounds.ELDRITCH_IDLE.get(); }
    @Override protected SoundEvent m_5592_() { return TCSounds.ELDRITCH_DEATH.get(); }
    /**
     * Ambient sound interval of 500 ticks; its sounds play at volume 1.5.
     */
    @Override public int m_8100_() { return 500; }
    @Override protected float m_6121_() { return 1.5F; }
}
