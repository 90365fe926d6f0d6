/*
 * Implements a two-phase boss whose phase is the synced HEADLESS flag. Before the flag is set it
 * fights only in melee. The first server hit larger than the current m_21223_ value sets the flag
 * instead of being applied, resets spawnTimer, sets off a small explosion and adds a ranged goal.
 * While headless, the server cycles beamCharge up to 150 and spends it on orb shots. Byte events
 * 4, 18 and 19 are broadcast, and m_7822_ turns them into client timers and electric arcs. The
 * flag is saved to and restored from the entity tag.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.client.EldritchArcEffects;
import vellenix.client.EldritchSparkParticles;
import vellenix.client.EssentiaVentParticles;

public class EldritchGolemEntity extends ThaumcraftBossEntity implements EldritchMob, RangedAttackMob {

    /**
     * Held in synced entity data, which is how the client-only branch of m_8119_ and m_6431_ see
     * the phase that the server sets in m_6469_.
     */
    private static final EntityDataAccessor<Boolean> HEADLESS =
            SynchedEntityData.m_135353_(EldritchGolemEntity.class, EntityDataSerializers.f_135035_);

    /**
     * attackTimer is set to 10 by each swing, on the server in m_7327_ and on clients by event 4.
     * It is counted down in m_8107_ and blocks another swing until it reaches 0.
     */
    private int attackTimer;
    /**
     * beamCharge rises by 1 per server m_8119_ call while charging, up to 150, and each ranged
     * shot spends 15 to 19. It can end below zero, which restarts charging.
     */
    private int beamCharge;
    /**
     * arcTicks and arcTarget are filled by event 19 in m_7822_. m_8119_ then draws one arc per
     * client call until arcTicks reaches 0.
     */
    private int arcTicks;
    private BlockPos arcTarget = BlockPos.f_121853_;
    private boolean charging;
    /**
     * Stays null until enableRanged runs. The null check there keeps the goal from being added
     * twice when both a phase change and a load happen.
     */
    private RangedAttackGoal ranged;

    public EldritchGolemEntity(EntityType<? extends EldritchGolemEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return ThaumcraftBossEntity.bossAttributes()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 10.0);
    }

    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(HEADLESS, false);
    }

    public boolean headless() {
        return f_19804_.m_135370_(HEADLESS);
    }

    public int attackTimer() {
        return attackTimer;
    }

    public int beamCharge() {
        return beamCharge;
    }

    public boolean charging() {
        return charging;
    }

    /**
     * Lower priority numbers are preferred. The ranged goal that enableRanged adds later sits at
     * 2, ahead of the melee goal at 3.
     */
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.1, false));
        f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 0.8));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_(new Class[0]));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
    }

    private void enableRanged() {
        if (ranged != null) {
            return;
        }
        // Besides the base check, this requires a current target that passes m_6084_ and an
        // m_20280_ value to it of at least 9.0.
        ranged = new RangedAttackGoal(this, 1.0, 5, 5, 24.0F) {
            public boolean m_8036_() {
                return super.m_8036_() && m_5448_() != null && m_5448_().m_6084_()
                        && m_20280_(m_5448_()) >= 9.0;
            }
        };
        f_21345_.m_25352_(2, ranged);
    }

    protected float m_6431_(Pose pose, EntityDimensions size) {
        return headless() ? 3.33F : 3.0F;
    }

    public int m_21230_() {
        return super.m_21230_() + 6;
    }

    public boolean m_5825_() {
        return true;
    }

    /**
     * Sets spawnTimer to 100 before the superclass runs. While spawnTimer is above 0, m_8119_
     * calls m_5634_(2.0F) on every call.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        spawnTimer = 100;
        return super.m_6518_(world, difficulty, reason, data, tag);
    }

    /**
     * The phase switch happens only on the server and only once. Example: with 20 left, a hit of
     * 25 sets HEADLESS, returns false so the 20 is kept, restarts spawnTimer at 100 and enables
     * ranged. Hits at or below the current value, and every hit once headless, go to the
     * superclass.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && amount > m_21223_() && !headless()) {
            f_19804_.m_135381_(HEADLESS, true);
            spawnTimer = 100;
            // The angle from m_146908_ is taken mod 360 and converted from degrees to radians. The
            // blast is placed 0.75 from the centre along that angle, at m_20188_ height.
            float angle = m_146908_() % 360.0F * (float) (Math.PI / 180.0);
            m_9236_().m_255391_(this, m_20185_() + Mth.m_14089_(angle) * 0.75, m_20188_(),
                    m_20189_() + Mth.m_14031_(angle) * 0.75, 2.0F, false, Level.ExplosionInteraction.NONE);
            enableRanged();
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * A swing is refused while attackTimer is above 0. Otherwise event 4 is sent so clients mirror
     * the timer and sound, and the target takes 0.75 of the f_22281_ attribute. That attribute is
     * 10.0 in attributes(), giving 7.5 damage unless it is modified.
     */
    public boolean m_7327_(Entity target) {
        if (attackTimer > 0) {
            return false;
        }
        attackTimer = 10;
        m_9236_().m_7605_(this, (byte) 4);
        boolean hit = target.m_6469_(m_9236_().m_269111_().m_269333_(this),
                (float) m_21133_(Attributes.f_22281_) * 0.75F);
        if (hit) {
            // Every successful hit lifts the target by 0.2. Headless hits also push it 1.5 along
            // the facing taken from m_146908_ and add another 0.1 upward.
            target.m_5997_(0.0, 0.2000000059604645, 0.0);
            if (headless()) {
                target.m_5997_(-Mth.m_14031_(m_146908_() * (float) (Math.PI / 180.0)) * 1.5, 0.1,
                        Mth.m_14089_(m_146908_() * (float) (Math.PI / 180.0)) * 1.5);
            }
        }
        return hit;
    }

    /**
     * Fires only on the server, when not charging, with beamCharge above 0 and the target passing
     * m_148306_. A full 150 gives 8 to 10 shots: at 19 per shot the eighth leaves -2, and at 15
     * per shot the tenth leaves exactly 0.
     */
    public void m_6504_(LivingEntity target, float pullProgress) {
        if (m_9236_().f_46443_ || charging || beamCharge <= 0 || !m_21574_().m_148306_(target)) {
            return;
        }
        beamCharge -= 15 + f_19796_.m_188503_(5);
        m_21563_().m_24950_(target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0F,
                target.m_20189_(), 30.0F, 30.0F);
        GolemOrbEntity shot = new GolemOrbEntity(m_9236_(), this, target, false);
        Vec3 look = m_20154_();
        // The orb is shifted by the look vector's x and z only, so its starting height is
        // unchanged.
        shot.m_146884_(shot.m_20182_().m_82520_(look.f_82479_, 0.0, look.f_82481_));
        // The aim leads the target by one step of its current x and z motion and points at its mid
        // height. 0.66F and 5.0F go to m_6686_ as the last two arguments.
        shot.m_6686_(target.m_20185_() + target.m_20184_().f_82479_ - m_20185_(),
                target.m_20186_() - m_20186_() - target.m_20206_() / 2.0F,
                target.m_20189_() + target.m_20184_().f_82481_ - m_20189_(), 0.66F, 5.0F);
        m_5496_(TCSounds.ELDRITCH_ATTACK.get(), 1.0F, 1.0F + f_19796_.m_188501_() * 0.1F);
        m_9236_().m_7967_(shot);
    }

    public void m_8107_() {
        super.m_8107_();
        if (attackTimer > 0) {
            attackTimer--;
        }
        Vec3 motion = m_20184_();
        // Runs only on about one call in five, and only while the horizontal motion measure is
        // above about 2.5e-7. It reads the block 0.2 below the entity's position.
        if (motion.m_165925_() > 2.500000277905201E-7 && f_19796_.m_188503_(5) == 0) {
            BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.20000000298023224, m_20189_());
            BlockState state = m_9236_().m_8055_(below);
            // Particles are client-only and need m_60795_ to be false for that block. Breaking an
            // EldritchLootBlock underfoot is server-only and passes true to m_46953_.
            if (!state.m_60795_() && m_9236_().f_46443_) {
                m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                        m_20185_() + (f_19796_.m_188501_() - 0.5) * m_20205_(),
                        m_20191_().f_82289_ + 0.1,
                        m_20189_() + (f_19796_.m_188501_() - 0.5) * m_20205_(),
                        4.0 * (f_19796_.m_188501_() - 0.5), 0.5, 4.0 * (f_19796_.m_188501_() - 0.5));
            }
            if (!m_9236_().f_46443_ && state.m_60734_() instanceof EldritchLootBlock) {
                m_9236_().m_46953_(below, true, this);
            }
        }

        // Server-only check on the block one motion step ahead at foot level. It is broken when
        // the value read into hardness lies between 0.0 and 0.15, and negative values fail the
        // first bound.
        if (!m_9236_().f_46443_) {
            BlockPos front = BlockPos.m_274561_(m_20185_() + motion.f_82479_,
                    m_20191_().f_82289_, m_20189_() + motion.f_82481_);
            BlockState state = m_9236_().m_8055_(front);
            float hardness = state.m_60800_(m_9236_(), front);
            if (hardness >= 0.0F && hardness <= 0.15F) {
                m_9236_().m_46953_(front, true, this);
            }
        }
    }

    public void m_8119_() {
        // When the server's spawnTimer is exactly 150, event 18 makes clients set theirs to 150 as
        // well.
        if (!m_9236_().f_46443_ && spawnTimer == 150) {
            m_9236_().m_7605_(this, (byte) 18);
        }

        if (spawnTimer > 0) {
            m_5634_(2.0F);
        }

        super.m_8119_();

        if (!m_9236_().f_46443_ && headless()) {
            // Charging starts once beamCharge is 0 or below and stops when it hits exactly 150,
            // and event 19 goes out on every charging call. Example: after a shot leaves -2, it
            // takes 152 calls to climb back to 150.
            if (beamCharge <= 0) {
                charging = true;
            }
            if (charging) {
                beamCharge++;
                m_9236_().m_7605_(this, (byte) 19);
                if (beamCharge == 150) {
                    charging = false;
                }
            }
        }

        // Client-only visuals placed one unit along the f_20883_ facing. Sparks appear on one call
        // in 20, and vent particles appear on every call at 0.66 of that offset. While arcTicks is
        // above 0 an arc is drawn whose last argument is 1 - arcTicks/10, so 0.2 at 8 and 0.9 at
        // 1.
        if (m_9236_().f_46443_ && headless()) {
            m_146926_(0.0F);
            float angle = f_20883_ * (float) (Math.PI / 180.0);
            double x = -Mth.m_14031_(angle);
            double z = Mth.m_14089_(angle);
            if (f_19796_.m_188503_(20) == 0) {
                EldritchSparkParticles.emit(m_9236_(), m_20185_() + x + (f_19796_.m_188501_() - f_19796_.m_188501_()) / 2.0F,
                        m_20188_() - 0.25, m_20189_() + z + (f_19796_.m_188501_() - f_19796_.m_188501_()) / 2.0F,
                        0.3F, 0.65F + f_19796_.m_188501_() * 0.1F, 1.0F, 1.0F, 0.8F);
            }
            EssentiaVentParticles.emit(m_9236_(), (float) m_20185_() + x * 0.66, m_20188_() - 0.75,
                    (float) m_20189_() + z * 0.66, 0.0, 0.001, 0.0, 5592405, 4.0F);
            if (arcTicks > 0) {
                EldritchArcEffects.emit(m_9236_(), m_20182_().m_82520_(0.0, m_20206_() / 2.0F, 0.0),
                        Vec3.m_82539_(arcTarget.m_7494_()), 0.65F + f_19796_.m_188501_() * 0.1F,
                        1.0F, 1.0F, 1.0F - arcTicks / 10.0F);
                arcTicks--;
            }
        }
    }

    /**
     * Handles the byte events that the server broadcasts: 4 mirrors the melee timer and sound, 18
     * mirrors spawnTimer, and 19 tries to start an arc. Any other code goes to the superclass.
     */
    public void m_7822_(byte event) {
        if (event == 4) {
            attackTimer = 10;
            m_5496_(SoundEvents.f_12057_, 1.0F, 1.0F);
        } else if (event == 18) {
            spawnTimer = 150;
        } else if (event == 19) {
            // Only one arc runs at a time, so further 19 events are ignored until arcTicks reaches
            // 0.
            if (arcTicks != 0) {
                return;
            }
            // Picks a point 2 to 4 from the entity at a whole-degree angle, then lowers it up to 5
            // blocks while m_46859_ holds there. The arc starts only if m_46859_ is true above the
            // final block and false at it, and it lasts 8 to 12 calls.
            float radius = 2.0F + f_19796_.m_188501_() * 2.0F;
            double angle = Math.toRadians(f_19796_.m_188503_(360));
            BlockPos target = BlockPos.m_274561_(m_20185_() + radius * Math.cos(angle),
                    m_20186_(), m_20189_() + radius * Math.sin(angle));
            for (int depth = 0; depth < 5 && m_9236_().m_46859_(target); depth++) {
                target = target.m_7495_();
            }
            if (m_9236_().m_46859_(target.m_7494_()) && !m_9236_().m_46859_(target)) {
                arcTarget = target;
                arcTicks = 8 + f_19796_.m_188503_(5);
                m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(),
                        TCSounds.JACOBS.get(), m_5720_(), 0.8F, 1.0F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.05F, false);
            }
        } else {
            super.m_7822_(event);
        }
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12059_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12010_, 1.0F, 1.0F);
    }

    /**
     * Only the flag is written here. beamCharge, charging and the timers start from 0 and false
     * after a load, so a headless golem begins charging on its first server call.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("headless", headless());
    }

    /**
     * A golem loaded as headless gets the ranged goal again here, because m_8099_ never adds it.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_19804_.m_135381_(HEADLESS, tag.m_128471_("headless"));
        if (headless()) {
            enableRanged();
        }
    }
}
