/*
 * Runs a flying swarm mob entirely from m_8024_. Each call counts down the strike cooldown, drops
 * a target that fails its checks, and picks a new target unless the swarm is summoned. It then
 * either wanders toward a random nearby goal or steers at the target and strikes when close. steer
 * only nudges velocity, and m_7023_ moves by that velocity and keeps 91% of it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.client.TaintSporeParticles;

/**
 * A cloud of taint flies that drifts after the nearest vulnerable player and weakens what it
 * stings. Summoned swarms only chase the target they were given and wither away without one.
 */
public class TaintSwarmEntity extends Monster implements TaintedMob {
    /**
     * Synced byte of flag bits, registered with 0 in m_8097_. Bit 1 (SUMMONED) is the only one
     * read here.
     */
    private static final EntityDataAccessor<Byte> FLAGS = SynchedEntityData.m_135353_(
            TaintSwarmEntity.class, EntityDataSerializers.f_135027_);
    private static final int SUMMONED = 1;

    /**
     * Ticks left before strike can hit again. strike sets it to 20, each m_8024_ call counts it
     * down, and it is not saved.
     */
    private int attackDelay;
    private BlockPos destination;

    public TaintSwarmEntity(EntityType<? extends TaintSwarmEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22281_, 2.0).m_22268_(Attributes.f_22277_, 16.0);
    }

    public static boolean maySpawn(EntityType<TaintSwarmEntity> type, ServerLevelAccessor level,
                                   MobSpawnType reason, BlockPos pos, RandomSource random) {
        return level.m_46791_() != Difficulty.PEACEFUL && TCBiomes.isTainted(level, pos)
                && Mob.m_217057_(type, level, reason, pos, random);
    }

    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(FLAGS, (byte) 0); }
    @Override protected void m_8099_() { /* behaviour is driven by the custom AI step */ }

    public boolean summoned() { return (f_19804_.m_135370_(FLAGS) & SUMMONED) != 0; }

    /** Clearing the flag clears both low bits, as the old entity did. */
    public void summoned(boolean value) {
        int flags = f_19804_.m_135370_(FLAGS);
        // Setting ORs in bit 1 and keeps the rest, while clearing masks with ~3, so flags 7 become
        // 4.
        f_19804_.m_135381_(FLAGS, (byte) (value ? flags | SUMMONED : flags & ~3));
    }

    /**
     * The target checks run before the summoned branch. A summoned swarm whose target fails them
     * therefore counts as targetless in the same call and takes the 5.0 decay damage at once.
     */
    @Override
    protected void m_8024_() {
        if (attackDelay > 0) attackDelay--;
        LivingEntity target = m_5448_();
        if (target != null && (!target.m_6084_() || target.m_213877_() || target.m_9236_() != m_9236_()
                || (target instanceof Player p && (p.m_150110_().f_35934_ || p.m_5833_()))))
            m_6710_(null);
        if (summoned()) {
            // A summoned swarm never looks for players; without its target it decays quickly.
            if (m_5448_() == null) m_6469_(m_269291_().m_269264_(), 5.0F);
        } else if (m_5448_() == null) {
            m_6710_(m_9236_().m_45930_(this, 16.0));
            if (m_5448_() instanceof Player p && (p.m_150110_().f_35934_ || p.m_5833_())) m_6710_(null);
        }
        // Rechecked after the decay damage, so a swarm for which m_6084_ turned false neither
        // steers nor strikes.
        if (!m_6084_()) return;
        target = m_5448_();
        if (target == null) {
            // A new goal is drawn when none exists, on a 1 in 30 draw, or once m_123331_ to the
            // current position is below 4. The x and z offsets are differences of two draws, which
            // centres them on zero.
            if (destination == null || f_19796_.m_188503_(30) == 0 || destination.m_123331_(m_20183_()) < 4.0)
                destination = m_20183_().m_7918_(f_19796_.m_188503_(7) - f_19796_.m_188503_(7),
                        f_19796_.m_188503_(6) - 2, f_19796_.m_188503_(7) - f_19796_.m_188503_(7));
            steer(Vec3.m_82512_(destination), 0.15);
        } else {
            steer(target.m_20182_().m_82520_(0.0, target.m_20192_() * 0.5, 0.0), 0.2);
            // Reach is the larger of 2.0 and 1.1 times m_20205_: a value of 0.6 gives 2.0 and a
            // value of 3.0 gives 3.3. The cooldown is left to strike.
            if (m_20270_(target) < Math.max(2.0, target.m_20205_() * 1.1) && m_142582_(target)) strike(target);
        }
    }

    /**
     * On each axis, velocity moves a tenth of the way toward plus or minus speed, chosen by the
     * sign of the offset only, so distance never changes the pull. An axis with zero offset is
     * pulled toward 0. With speed 0.2, velocity x 0 and the point ahead on x, x becomes 0.02.
     */
    private void steer(Vec3 point, double speed) {
        Vec3 vector = point.m_82546_(m_20182_()), motion = m_20184_();
        m_20256_(motion.m_82520_((Math.signum(vector.f_82479_) * speed - motion.f_82479_) * .1,
                (Math.signum(vector.f_82480_) * speed - motion.f_82480_) * .1,
                (Math.signum(vector.f_82481_) * speed - motion.f_82481_) * .1));
    }

    /** Two damage and 100 ticks of weakness without knockback, at most once a second. */
    public void strike(LivingEntity target) {
        if (attackDelay > 0) return;
        // Set before the damage call, so a rejected hit still uses up the cooldown.
        attackDelay = 20;
        if (summoned()) LegacyCombatCredit.set(target, 100);
        // Velocity is captured here and restored after the damage call, which undoes any push that
        // call gave; f_19812_ is cleared along with it.
        Vec3 before = target.m_20184_();
        if (target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_)))
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
        target.m_20256_(before);
        target.f_19812_ = false;
        m_5496_(TCSounds.SWARM_ATTACK.get(), .3F, .9F + f_19796_.m_188501_() * .2F);
    }

    @Override public void m_7023_(Vec3 input) {
        // If steer and this run once each per cycle, velocity settles where v = 0.91 × (0.9v +
        // 0.1s), about half of s: near 0.1 while chasing at 0.2.
        if (m_21515_()) { m_6478_(MoverType.SELF, m_20184_()); m_20256_(m_20184_().m_82542_(.91, .91, .91)); }
        m_267651_(false);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) TaintSporeParticles.maintainSwarm(this);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6090_() { return true; }
    @Override protected Entity.MovementEmission m_142319_() { return Entity.MovementEmission.NONE; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {}
    @Override protected SoundEvent m_7515_() { return TCSounds.SWARM.get(); }
    @Override protected float m_6121_() { return .1F; }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("Flags", f_19804_.m_135370_(FLAGS));
    }

    /** The old damBonus tag is ignored, so the attack attribute keeps its base value. */
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Masking with 3 drops the higher bits, so a saved 7 loads as 3.
        f_19804_.m_135381_(FLAGS, (byte) (tag.m_128445_("Flags") & 3));
        m_20242_(true);
    }
}
