/*
 * Defines a hostile mob that shoots orbs or screeches at targets 8 or more blocks away and
 * otherwise falls back to melee. It treats every EldritchMob as an ally and hunts players and
 * CultistEntity instances. Ranged shots alternate arms: the server broadcasts byte 15 or 16,
 * m_7822_ raises the matching arm lift, and the client tick lowers it again. In
 * TCEldritch.OUTER_LANDS the mob gains half its f_22276_ attribute through m_7911_ at spawn and
 * regains it one point per 25 ticks; elsewhere it periodically sends mist effects to nearby
 * players. The screech applies an effect and, through addTemporaryWarp, temporary warp stored in
 * the player's knowledge data.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import vellenix.client.EldritchWisps;
import vellenix.config.TCConfig;
import vellenix.network.FocusEffectPacket;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class EldritchGuardianEntity extends Monster implements RangedAttackMob, EldritchMob {
    /**
     * Client-side arm animation values, set to 0.5 or 0.9 by m_7822_ and lowered by 0.05 per tick
     * in m_8119_, so a 0.5 lift returns to zero after 10 ticks.
     */
    public float leftArmLift;
    public float rightArmLift;
    /**
     * Which arm fired last. It is flipped before each orb, so consecutive shots alternate between
     * byte 16 (right arm) and byte 15 (left arm).
     */
    private boolean lastRight;

    public EldritchGuardianEntity(EntityType<? extends EldritchGuardianEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
        if (m_21573_() instanceof GroundPathNavigation path) path.m_26477_(true);
    }

    /**
     * Starts from the Monster defaults and overrides five attributes. The f_22276_ value of 50 is
     * the figure halved to 25 for the outer-lands bonus in m_6518_ and m_8024_.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // The ranged goal sits at priority 2, ahead of melee at 3. Its start check below passes
        // only when the target is alive and at a squared distance of at least 64 (8 blocks), so
        // closer targets fall through to the melee goal. The numeric arguments give a 20–40 tick
        // interval and a 24-block radius.
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 20, 40, 24.0f) {
            @Override
            public boolean m_8036_() {
                if (!super.m_8036_()) return false;
                var target = EldritchGuardianEntity.this.m_5448_();
                if (target == null) return false;
                // A dead target is cleared with m_6710_(null), not merely skipped, so the mob
                // stops holding it as its target.
                if (!target.m_6084_()) {
                    EldritchGuardianEntity.this.m_6710_(null);
                    return false;
                }
                return EldritchGuardianEntity.this.m_20280_(target) >= 64.0;
            }
        });
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0, false));
        f_21345_.m_25352_(5, new MoveTowardsRestrictionGoal(this, 0.8));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
        // Cultists are attacked at lower priority than players, and among living entities the
        // predicate accepts only CultistEntity.
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, true, false,
                entity -> entity instanceof CultistEntity));
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        // Spawning is refused on Peaceful. It is also refused whenever another
        // EldritchGuardianEntity lies inside the mob's own one-block cell grown by 32 horizontally
        // and 16 vertically, so guardians keep at least that spacing.
        return level.m_46791_() != Difficulty.PEACEFUL &&
                m_9236_().m_45976_(EldritchGuardianEntity.class,
                        new AABB(m_20185_(), m_20186_(), m_20189_(),
                                m_20185_() + 1, m_20186_() + 1, m_20189_() + 1)
                                .m_82377_(32.0, 16.0, 32.0)).isEmpty();
    }

    @Override
    public boolean m_21531_() {
        return false;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    public int m_21230_() {
        return 4;
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        return 2.1f;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Both listed damage types are halved before normal handling, e.g. 10 incoming becomes 5;
        // all other sources pass unchanged.
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) amount *= 0.5f;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        var hit = super.m_7327_(entity);
        // The difficulty id drives both the chance and the value passed to m_20254_. With id 3 the
        // roll succeeds below 0.9 and m_20254_ gets 6; with id 0 the chance is zero.
        int difficulty = m_9236_().m_46791_().m_19028_();
        // The extra effect applies only after a landed hit, and only when m_21205_().m_41619_()
        // and m_6060_() both hold.
        if (hit && m_21205_().m_41619_() && m_6060_() && f_19796_.m_188501_() < difficulty * 0.3f) {
            entity.m_20254_(2 * difficulty);
        }
        return hit;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        return entity instanceof EldritchMob;
    }

    @Override
    public boolean m_6785_(double distanceSq) {
        // Returns the opposite of the same m_21536_ check that decides whether a Home is saved, so
        // a mob with a home gets false regardless of distance.
        return !m_21536_();
    }

    @Override
    protected SoundEvent m_7515_() {
        return TCSounds.ELDRITCH_IDLE.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return TCSounds.ELDRITCH_DEATH.get();
    }

    @Override
    public int m_8100_() {
        return 500;
    }

    @Override
    protected float m_6121_() {
        return 1.5f;
    }

    public boolean inOuterLands() {
        return m_9236_().m_46472_().equals(TCEldritch.OUTER_LANDS);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor world,
                                  DifficultyInstance difficulty,
                                  MobSpawnType reason,
                                  @org.jetbrains.annotations.Nullable SpawnGroupData group,
                                  @org.jetbrains.annotations.Nullable CompoundTag tag) {
        SpawnGroupData result =
                super.m_6518_(world, difficulty, reason, group, tag);
        // Half the f_22276_ value is added to m_6103_. The int cast happens before the division,
        // so 50 gives 25 and 51 would also give 25.
        if (inOuterLands())
            m_7911_(m_6103_() + (int) m_21051_(Attributes.f_22276_).m_22115_() / 2);
        return result;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Every 25 ticks, while f_19802_ is not positive, m_6103_ rises by 1 until it reaches the
        // same half-attribute cap used at spawn. The cap is compared before adding, so a value of
        // 24.5 ends at 25.5.
        if (inOuterLands() && f_19802_ <= 0 && f_19797_ % 25 == 0 &&
                m_6103_() < (int) m_21051_(Attributes.f_22276_).m_22115_() / 2)
            m_7911_(m_6103_() + 1.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client branch: decays both arm lifts and draws the wisp shroud on every tick.
        if (m_9236_().f_46443_) {
            if (leftArmLift > 0.0f) leftArmLift -= 0.05f;
            if (rightArmLift > 0.0f) rightArmLift -= 0.05f;
            EldritchWisps.shroud(this);
        } else if (!inOuterLands() && f_19797_ % 100 == 0 &&
                m_9236_().m_46791_() != Difficulty.EASY) {
            // Squared-distance cutoff: 576 is 24 blocks on Hard, 256 is 16 blocks otherwise. Each
            // living player inside it gets one short mist packet at the mob's position, every 100
            // ticks outside the outer lands and never on Easy.
            double range = m_9236_().m_46791_() == Difficulty.HARD ? 576.0 : 256.0;
            for (var player : ((ServerLevel) m_9236_()).m_6907_())
                if (player.m_6084_() && player.m_20280_(this) < range)
                    TCNetwork.send(player, new FocusEffectPacket(m_9236_().m_46472_().m_135782_(),
                            FocusEffectPacket.Kind.MIST_SHORT, m_20182_(), m_20182_(), 1.0f, 0L));
        }
    }

    @Override
    public void m_7822_(byte id) {
        // Byte 15 lifts the left arm, 16 the right, and 17 lifts both higher. Other ids go to the
        // superclass so standard entity events still work.
        if (id == 15) leftArmLift = 0.5f;
        else if (id == 16) rightArmLift = 0.5f;
        else if (id == 17) {
            leftArmLift = 0.9f;
            rightArmLift = 0.9f;
        } else super.m_7822_(id);
    }

    @Override
    public void m_6504_(LivingEntity target, float pull) {
        if (m_9236_().f_46443_) return;
        // About 90% of calls fire an orb. The rest try the screech, which also needs the m_21574_
        // check on the target to pass; otherwise the call does nothing.
        if (f_19796_.m_188501_() > 0.1f) {
            EldritchOrbEntity orb = new EldritchOrbEntity(m_9236_(), this);
            lastRight = !lastRight;
            // The arm event is sent before the orb is positioned, so clients animate the same arm
            // the orb leaves from.
            m_9236_().m_7605_(this, (byte) (lastRight ? 16 : 15));
            // Side offset in radians: the mob's yaw plus 90 degrees for the right arm or 180 for
            // the left, taken modulo 360 and then converted. The orb is moved 0.5 along that
            // direction and down by a small fraction of the mob's height.
            float yaw = (m_146908_() + (lastRight ? 90 : 180)) % 360.0f * (float) Math.PI / 180f;
            orb.m_6034_(orb.m_20185_() - Mth.m_14089_(yaw) * 0.5,
                    orb.m_20186_() - 0.057777777 * m_20206_(),
                    orb.m_20189_() - Mth.m_14031_(yaw) * 0.5);
            // The aim leads the target by adding its current x and z motion to its position. The
            // vertical component is the height difference between the two, minus half the target's
            // height.
            orb.m_6686_(target.m_20185_() + target.m_20184_().f_82479_ - m_20185_(),
                    target.m_20186_() - m_20186_() - target.m_20206_() / 2.0f,
                    target.m_20189_() + target.m_20184_().f_82481_ - m_20189_(), 1.0f, 2.0f);
            m_5496_(TCSounds.ELDRITCH_ATTACK.get(), 2.0f, 1.0f + f_19796_.m_188501_() * 0.1f);
            m_9236_().m_7967_(orb);
        } else if (m_21574_().m_148306_(target)) {
            // 400 ticks is 20 seconds at amplifier 0. Only server players also get temporary warp
            // of 1 to 3, since m_188503_(3) yields 0–2.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 400, 0));
            if (target instanceof ServerPlayer player)
                addTemporaryWarp(player, 1 + f_19796_.m_188503_(3));
            m_5496_(TCSounds.ELDRITCH_SCREECH.get(), 3.0f, 1.0f + f_19796_.m_188501_() * 0.1f);
            FocusEffectPacket.sonic(this);
        }
    }

    /**
     * Does nothing when the server config disables warp. Inside the saved-data update the warp
     * counter is reset to the new total, and the client packet with the same amount is sent after
     * the update call.
     */
    public static void addTemporaryWarp(ServerPlayer player, int amount) {
        if (TCConfig.SERVER.disableWarp.get()) return;
        KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), player.m_217043_()::m_188503_,
                knowledge -> {
                    knowledge.changeWarp(PlayerKnowledge.WarpKind.TEMPORARY, amount);
                    knowledge.setWarpCounter(knowledge.totalWarp());
                    return null;
                });
        TCNetwork.send(player, new WarpGainPacket(PlayerKnowledge.WarpKind.TEMPORARY, amount));
    }

    /**
     * Empty override, so none of the superclass code for this hook runs for this mob.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean playerKill) {
    }

    @Override
    public void m_7380_(CompoundTag data) {
        super.m_7380_(data);
        // Home and its radius are written only when m_21536_ holds, and the radius is truncated to
        // an int.
        if (m_21536_()) {
            data.m_128356_("Home", m_21534_().m_121878_());
            data.m_128405_("HomeDistance", (int) m_21535_());
        }
    }

    @Override
    public void m_7378_(CompoundTag data) {
        super.m_7378_(data);
        // The presence of HomeDistance decides whether any home is restored; a negative stored
        // radius is raised to 0.
        if (data.m_128441_("HomeDistance"))
            m_21446_(BlockPos.m_122022_(data.m_128454_("Home")),
                    Math.max(0, data.m_128451_("HomeDistance")));
    }
}
