/*
 * Defines a flying hostile bat whose server AI step either hangs it under a solid block, wanders
 * it toward random nearby points, or chases and strikes a target. Its hang state and four trait
 * bits share one synced byte, which all checks read through `flag`. `summon` turns a bat into a
 * summoned attacker, which never picks its own prey and slowly hurts itself once its target is
 * gone. `strike` chooses per hit between exploding, a melee hit with no knockback, or setting the
 * target on fire, in that order of precedence. Saving keeps only the flags byte and the damage
 * bonus.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.client.FocusProjectileEffects;

/** Hostile fire bat; summoned bats may carry explosive, devil or vampire traits. */
public class FireBatEntity extends Monster {
    private static final EntityDataAccessor<Byte> FLAGS = SynchedEntityData.m_135353_(
            FireBatEntity.class, EntityDataSerializers.f_135027_);
    // bit masks inside FLAGS
    private static final int HANG = 1, SUMMON = 2, EXPLOSIVE = 4, DEVIL = 8, VAMPIRE = 16;

    /**
     * Wander target, cleared or replaced in the AI step and not saved.
     */
    private BlockPos destination;
    /**
     * Player healed when a vampire bat hits; set only through `summon` and dropped on load.
     */
    private Player vampireOwner;
    /**
     * Kept within 0 to 1029 wherever it is assigned; it raises attack damage and explosion power.
     */
    private float damageBonus;

    public FireBatEntity(EntityType<? extends FireBatEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 5.0)
                .m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22277_, 12.0);
    }

    /**
     * The initial byte 1 is the HANG bit alone, so a new bat starts hanging with no traits.
     */
    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(FLAGS, (byte) 1); }
    @Override protected void m_8099_() { /* behaviour is driven by the custom AI step */ }

    private boolean flag(int bit) { return (f_19804_.m_135370_(FLAGS) & bit) != 0; }
    /**
     * Read-modify-write of the whole byte, so setting one bit leaves the others as they were.
     */
    private void flag(int bit, boolean value) {
        int flags = f_19804_.m_135370_(FLAGS);
        f_19804_.m_135381_(FLAGS, (byte) (value ? flags | bit : flags & ~bit));
    }

    public boolean hanging() { return flag(HANG); }
    public boolean summoned() { return flag(SUMMON); }
    public boolean explosive() { return flag(EXPLOSIVE); }
    public boolean devil() { return flag(DEVIL); }
    public boolean vampire() { return flag(VAMPIRE); }

    public void summon(Player owner, LivingEntity target, int damageBonus,
                       boolean explosive, boolean devil, boolean vampire) {
        summon(owner, target, (float) damageBonus, explosive, devil, vampire);
    }

    /**
     * Clears HANG before anything else so a summoned bat flies at once. Base attack becomes 2 plus
     * the bonus, or 3 plus it for devils; a devil with bonus 4 gets 7.
     */
    public void summon(Player owner, LivingEntity target, float damageBonus,
                       boolean explosive, boolean devil, boolean vampire) {
        this.damageBonus = Mth.m_14036_(damageBonus, 0.0F, 1029.0F);
        flag(HANG, false); flag(SUMMON, true); flag(EXPLOSIVE, explosive);
        flag(DEVIL, devil); flag(VAMPIRE, vampire);
        m_21051_(Attributes.f_22281_).m_22100_((devil ? 3 : 2) + this.damageBonus);
        if (vampire) vampireOwner = owner;
        m_6710_(target);
    }

    @Override
    protected void m_8024_() {
        // Counts down every AI step, even while hanging, so a hit can land as soon as the bat
        // flies.
        if (attackDelay > 0) attackDelay--;
        LivingEntity target = m_5448_();
        // Drops a target that is dead, removed or in another level, or a player excluded by the
        // same two ability checks `findVulnerablePlayer` applies.
        if (target != null && (!target.m_6084_() || target.m_213877_() || target.m_9236_() != m_9236_()
                || (target instanceof Player p && (p.m_150110_().f_35934_ || p.m_5833_()))))
            m_6710_(null);
        // Only unsummoned bats pick their own prey; summoned ones keep only what `summon` gave
        // them.
        if (m_5448_() == null && !summoned())
            m_6710_(findVulnerablePlayer());
        target = m_5448_();
        // The block directly above the bat's feet decides whether it can hang here.
        BlockPos ceiling = BlockPos.m_274561_(m_20185_(), Mth.m_14107_(m_20186_()) + 1, m_20189_());
        boolean canHang = m_9236_().m_8055_(ceiling).m_60796_(m_9236_(), ceiling);
        if (hanging()) {
            // A hanging bat stays put while the ceiling holds and no player is within 4 blocks,
            // turning its head at random about once in 200 steps. Otherwise it drops, and the
            // level event is sent.
            if (canHang && m_9236_().m_45924_(m_20185_(), m_20186_(), m_20189_(), 4.0, false) == null) {
                if (f_19796_.m_188503_(200) == 0) m_5616_(f_19796_.m_188503_(360));
            } else {
                flag(HANG, false); m_9236_().m_5898_(null, 1025, m_20183_(), 0);
            }
            // Returning here keeps a hanging bat from wandering or attacking in the same step.
            return;
        }
        if (target == null) {
            // A summoned bat with nothing to attack takes 2 damage per step, so it dies off; the
            // alive check stops a dead bat from moving on.
            if (summoned()) m_6469_(m_269291_().m_269264_(), 2.0F);
            if (!m_6084_()) return;
            // A destination that is no longer empty, or lies below y 1, is dropped.
            if (destination != null && (!m_9236_().m_46859_(destination) || destination.m_123342_() < 1)) destination = null;
            // A new point is chosen when there is none, when within 2 blocks (squared distance
            // under 4), or by a 1-in-30 chance. Offsets run from -6 to 6 on x and z and from -2 to
            // 3 on y.
            if (destination == null || f_19796_.m_188503_(30) == 0 || destination.m_123331_(m_20183_()) < 4.0)
                destination = m_20183_().m_7918_(f_19796_.m_188503_(7) - f_19796_.m_188503_(7),
                        -2 + f_19796_.m_188503_(6), f_19796_.m_188503_(7) - f_19796_.m_188503_(7));
            // Aims 0.4 below the block centre so the bat does not sit on the block top.
            steer(Vec3.m_82512_(destination).m_82520_(0.0, -0.4, 0.0));
            if (f_19796_.m_188503_(100) == 0 && canHang) flag(HANG, true);
        } else {
            // Aims at two thirds of the target's eye height; `strike` still applies its own reach
            // and overlap checks.
            steer(target.m_20182_().m_82520_(0.0, target.m_20192_() * 0.66, 0.0));
            if (m_142582_(target)) strike(target);
        }
    }

    private int attackDelay;

    /**
     * Picks the nearest eligible player within a range that starts at 12 blocks. The first check
     * cuts it to 9.6. The second multiplies it by 0.7 times a quarter per non-empty armour slot,
     * floored at 0.1, so 4 pieces give 8.4 and none give 0.84. Distances are squared and compared
     * with range squared.
     */
    private Player findVulnerablePlayer() {
        Player closest = null; double best = Double.MAX_VALUE;
        for (Player player : m_9236_().m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_150110_().f_35934_) continue;
            double range = 12.0;
            if (player.m_6144_()) range *= 0.8F;
            if (player.m_20145_()) {
                int armor = 0; for (ItemStack item : player.m_6168_()) if (!item.m_41619_()) armor++;
                range *= 0.7F * Math.max(0.1F, armor / 4.0F);
            }
            double distance = m_20280_(player);
            if (distance < range * range && distance < best) { closest = player; best = distance; }
        }
        return closest;
    }

    /**
     * Moves velocity 10% toward a fixed speed that uses only the direction's sign: 0.5
     * horizontally and 0.7 vertically. From rest toward +x it adds 0.05. Yaw then follows the new
     * motion.
     */
    private void steer(Vec3 point) {
        Vec3 vector = point.m_82546_(m_20182_()); Vec3 motion = m_20184_();
        m_20256_(motion.m_82520_(
                (Math.signum(vector.f_82479_) * .5 - motion.f_82479_) * .1,
                (Math.signum(vector.f_82480_) * .7 - motion.f_82480_) * .1,
                (Math.signum(vector.f_82481_) * .5 - motion.f_82481_) * .1));
        m_146922_((float) Math.toDegrees(Math.atan2(m_20184_().f_82481_, m_20184_().f_82479_)) - 90.0F);
        m_5618_(m_146908_());
    }

    /**
     * Needs the cooldown at zero, distance under the larger of 2.5 or 1.1 target widths, and
     * vertical overlap of the two boxes.
     */
    private void strike(LivingEntity target) {
        if (attackDelay > 0) return;
        if (m_20270_(target) >= Math.max(2.5, target.m_20205_() * 1.1)) return;
        if (target.m_20191_().f_82292_ <= m_20191_().f_82289_
                || target.m_20191_().f_82289_ >= m_20191_().f_82292_) return;
        if (summoned()) LegacyCombatCredit.set(target, 100);
        if (vampire()) {
            if (vampireOwner != null && !vampireOwner.m_21023_(MobEffects.f_19605_))
                vampireOwner.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 26, 1));
            m_5634_(1.0F);
        }
        // 20 ticks between strikes.
        attackDelay = 1 * 20;
        // Explosive bats, or one hit in ten for others, explode unless devil. The target's
        // invulnerability timer is reset so the blast lands. Power is 1.5 plus a third of the
        // bonus for explosive bats, e.g. bonus 3 gives 2.49. The bat removes itself and breaks no
        // blocks.
        if ((explosive() || m_9236_().f_46441_.m_188503_(10) == 0) && !devil()) {
            target.f_19802_ = 0;
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 1.5F + (explosive() ? damageBonus * .33F : 0.0F),
                    false, Level.ExplosionInteraction.NONE);
            m_146870_();
        } else if (vampire() || m_9236_().f_46441_.m_188499_()) {
            Vec3 before = target.m_20184_(); m_7327_(target);
            target.m_20256_(before); target.f_19812_ = false;
        } else target.m_20254_(summoned() ? 4 : 2);
        m_5496_(SoundEvents.f_11733_, .5F, .9F + m_9236_().f_46441_.m_188501_() * .2F);
    }

    @Override public void m_7023_(Vec3 input) {
        // Moves only by its own velocity, damped by 0.91 horizontally and 0.98 vertically, so
        // steering alone sets the path.
        if (m_21515_()) { m_6478_(MoverType.SELF, m_20184_()); m_20256_(m_20184_().m_82542_(.91, .98, .91)); }
        m_267651_(false);
    }

    @Override public void m_8107_() {
        // 1 damage per step while the `m_20071_` check holds.
        if (m_20071_()) m_6469_(m_269291_().m_269063_(), 1.0F);
        super.m_8107_();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // A hanging bat is held still with its top snapped to the underside of the block above: y
        // is floor(y) + 1 - height. A flying bat loses 40% of its vertical speed each tick.
        if (hanging()) {
            m_20256_(Vec3.f_82478_); m_6034_(m_20185_(), Mth.m_14107_(m_20186_()) + 1 - m_20206_(), m_20189_());
        } else m_20256_(m_20184_().m_82542_(1.0, .6, 1.0));
        // Particles are client-only; non-vampires leave two at their previous position, jittered
        // by up to 0.2 on each axis.
        if (m_9236_().f_46443_) {
            if (explosive()) FocusProjectileEffects.batTrail(this);
            if (!vampire()) {
                double x = f_19854_ + (f_19796_.m_188501_() - f_19796_.m_188501_()) * .2;
                double y = f_19855_ + m_20206_() / 2.0F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * .2;
                double z = f_19856_ + (f_19796_.m_188501_() - f_19796_.m_188501_()) * .2;
                m_9236_().m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0, 0.0, 0.0);
                m_9236_().m_7106_(ParticleTypes.f_123744_, x, y, z, 0.0, 0.0, 0.0);
            }
        }
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Refuses the sources matched here and returns false before anything changes. Any other
        // hit on the server wakes a hanging bat.
        if (m_6673_(source) || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268415_)) return false;
        if (!m_9236_().f_46443_) flag(HANG, false);
        return super.m_6469_(source, amount);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6090_() { return true; }
    @Override protected Entity.MovementEmission m_142319_() { return Entity.MovementEmission.NONE; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {}
    @Override protected SoundEvent m_7515_() { return hanging() && f_19796_.m_188503_(4) != 0 ? null : SoundEvents.f_11731_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11733_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_11732_; }
    @Override protected float m_6121_() { return .1F; }
    @Override public float m_6100_() { return super.m_6100_() * .95F; }
    @Override protected void m_7472_(DamageSource source, int looting, boolean hitRecently) {}

    /**
     * Writes the synced flags byte and the bonus; owner and destination are not kept.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128344_("BatFlags", f_19804_.m_135370_(FLAGS)); tag.m_128350_("damBonus", damageBonus);
    }
    @Override public void m_7378_(CompoundTag tag) {
        // Masks to the five defined bits and clamps the bonus again, since the tag may hold any
        // value. No-gravity is reapplied after the base load.
        super.m_7378_(tag); f_19804_.m_135381_(FLAGS, (byte) (tag.m_128445_("BatFlags") & 31));
        damageBonus = Mth.m_14036_(tag.m_128457_("damBonus"), 0.0F, 1029.0F);
        vampireOwner = null; destination = null; m_20242_(true);
    }
}
