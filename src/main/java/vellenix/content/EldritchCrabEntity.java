/*
 * Defines a hostile crab mob whose one synced flag bit records whether it wears a helm, and which
 * can attach itself to its target and bite it over and over. Spawn setup picks the helm and an
 * optional permanent effect, shared through a Brood group record. Dropping to half health strips
 * the helm on the server, which then broadcasts status 61 so clients play the break sound and
 * shard particles. The server tick drives attaching and biting with the biteDelay countdown, while
 * a player tick handler and two position helpers keep an attached crab placed relative to its
 * carrier.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class EldritchCrabEntity extends Monster {
    /**
     * Only bit 0 of this synced byte is used, and it means the helm is on; setHelm changes that
     * bit alone, so any other bits are kept.
     */
    private static final EntityDataAccessor<Byte> FLAGS =
        SynchedEntityData.m_135353_(EldritchCrabEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Ticks left before the next bite; it counts down on the server only and is refilled to 10..19
     * after each bite.
     */
    private int biteDelay;

    @SubscribeEvent
    public static void followPlayer(TickEvent.PlayerTickEvent ev) {
        // Each player tick fires in two phases; acting only in END places the crab after the
        // player has moved for that tick.
        if (ev.phase != TickEvent.Phase.END) return;
        // Every crab in the player's m_20197_ list is repositioned through the player's m_7332_,
        // the same call synchronizePassengerPosition makes on its carrier.
        for (Entity e : ev.player.m_20197_()) {
            if (e instanceof EldritchCrabEntity) ev.player.m_7332_(e);
        }
    }

    public EldritchCrabEntity(EntityType<? extends EldritchCrabEntity> t, Level world) {
        super(t, world);
        this.f_21364_ = 6;
        if (this.m_21573_() instanceof GroundPathNavigation nav) nav.m_26477_(true); // Open doors
        this.m_21441_(BlockPathTypes.WATER, 8.0f);
    }

    /**
     * Builds on the base monster attributes with 20 for f_22276_, 4 for f_22281_ and 0.3 for
     * f_22279_; helm loss and loading later set the base of f_22279_ back to this same 0.3.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.3D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The flag byte starts with all bits clear, so a new crab has no helm until spawn setup or
        // loaded data sets one.
        this.f_19804_.m_135372_(FLAGS, (byte) 0);
    }

    public boolean hasHelm() { return (this.f_19804_.m_135370_(FLAGS) & 1) != 0; }

    /**
     * Moves this crab relative to the entity from m_20202_, then shifts its previous-tick
     * coordinates by the same offsets so interpolation from old to new position doesn't jump; with
     * no such entity it does nothing.
     */
    public void synchronizePassengerPosition() {
        Entity entity = this.m_20202_();
        if (entity == null) return;
        entity.m_7332_(this);
        // Offsets are measured after m_7332_ has moved the crab; for example, a crab 0.5 above a
        // carrier gets deltaY 0.5, so its old y becomes the carrier's old y plus 0.5.
        double deltaX = this.m_20185_() - entity.m_20185_();
        double deltaY = this.m_20186_() - entity.m_20186_();
        double deltaZ = this.m_20189_() - entity.m_20189_();
        this.f_19790_ = entity.f_19790_ + deltaX;
        this.f_19791_ = entity.f_19791_ + deltaY;
        this.f_19792_ = entity.f_19792_ + deltaZ;
        this.f_19854_ = entity.f_19854_ + deltaX;
        this.f_19855_ = entity.f_19855_ + deltaY;
        this.f_19856_ = entity.f_19856_ + deltaZ;
    }

    /**
     * Returns the interpolated point for partial tick delta: the crab's own when m_20202_ is null,
     * otherwise the carrier's, raised by the carrier's m_6048_ plus this crab's m_6049_ (0.5 while
     * m_20159_ is true).
     */
    public Vec3 ridingRenderPosition(float delta) {
        Entity entity = this.m_20202_();
        if (entity == null) return this.m_20318_(delta);
        return entity.m_20318_(delta).m_82520_(0, entity.m_6048_() + this.m_6049_(), 0);
    }

    public void setHelm(boolean helm) {
        // Reads the current byte and sets or clears bit 0 only; for example, 0b10 becomes 0b11
        // when helm is true and stays 0b10 when it is false.
        this.f_19804_.m_135381_(FLAGS, (byte) (helm ? this.f_19804_.m_135370_(FLAGS) | 1 : this.f_19804_.m_135370_(FLAGS) & ~1));
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win among goals that conflict; this first list covers movement and
        // attacking.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new LeapAtTargetGoal(this, 0.63F));
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1, false));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // The second list picks targets in order: whoever hurt the crab, then players, then any
        // living entity that is a CultistEntity.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false, null));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 0, true, false, e -> e instanceof CultistEntity));
    }

    public boolean m_21531_() { return false; }
    /**
     * Returns 5 while the helm bit is set and 0 once the helm is gone.
     */
    @Override public int m_21230_() { return hasHelm() ? 5 : 0; }
    @Override public MobType m_6336_() { return MobType.f_21642_; }

    /**
     * True for any other EldritchCrabEntity and false for everything else.
     */
    public boolean m_7307_(Entity entity) { return entity instanceof EldritchCrabEntity; }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // One effect is refused outright; every other effect falls through to the superclass
        // check.
        return effect.m_19544_() != MobEffects.f_19614_ && super.m_7301_(effect);
    }

    public double m_6049_() { return this.m_20159_() ? 0.5 : 0.0; }

    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor world,
            DifficultyInstance difficultyInstance,
            MobSpawnType spawnReason,
            SpawnGroupData spawnGroupData,
            CompoundTag tag
    ) {
        // On hard difficulty every crab gets the helm; on other difficulties each gets it with
        // chance 0.33.
        boolean hard = world.m_46791_() == Difficulty.HARD;
        setHelm(hard || this.f_19796_.m_188501_() < 0.33f);
        // Only a crab handed no group data rolls a new Brood, and crabs given an existing Brood
        // reuse its effect, so a group shares one effect or none.
        if (spawnGroupData == null) {
            // The roll needs hard difficulty and a chance of 0.1 times m_19057_, e.g. 0.05 when
            // that factor is 0.5; the switch then draws from five equally likely values, so the
            // first effect gets 2 in 5 and each of the others 1 in 5.
            var effect = hard && this.f_19796_.m_188501_() < 0.1f * difficultyInstance.m_19057_()
                    ? switch (this.f_19796_.m_188503_(5)) {
                        case 0, 1 -> MobEffects.f_19596_;
                        case 2 -> MobEffects.f_19600_;
                        case 3 -> MobEffects.f_19605_;
                        default -> MobEffects.f_19609_;
                    }
                    : null;

            spawnGroupData = new Brood(effect);
        }
        // The duration is Integer.MAX_VALUE, so the effect does not run out in practice.
        if (spawnGroupData instanceof Brood brood && brood.effect() != null)
            this.m_7292_(new MobEffectInstance(brood.effect(), Integer.MAX_VALUE));
        return super.m_6518_(
                world, difficultyInstance,
                spawnReason, spawnGroupData, tag
        );
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ < 20) { // No fall distance builds up during the first second
            this.f_19789_ = 0;
        }
        // Everything below runs on the server only; clients just follow the synced state.
        if (this.m_9236_().f_46443_) return;
        if (biteDelay > 0) biteDelay--;
        var target = this.m_21188_();
        // Attaching needs all of these: the crab has no carrier, the target's m_20197_ list is
        // empty, m_20096_ is false, there is no helm, and the target's m_6084_ is true. The crab
        // must also be at least half the target's m_20206_ above it (0.9 for a height of 1.8) and
        // m_20280_ must be under 4.
        if (!this.m_20159_() && target != null && target.m_20197_().isEmpty()
                && !this.m_20096_() && !hasHelm() && target.m_6084_()
                && this.m_20186_() - target.m_20186_() >= target.m_20206_() / 2f
                && this.m_20280_(target) < 4) {
            this.m_7998_(target, true);
        }

        // Past this point the crab bites only while m_20159_ holds and the delay has run out; each
        // bite goes to the entity from m_20202_.
        if (!this.m_20159_() || biteDelay > 0) return;
        // The delay is refilled before the bite, so even a failed bite waits 10 to 19 ticks.
        this.biteDelay = 10 + this.f_19796_.m_188503_(10);
        this.m_7327_(this.m_20202_());
        // After each bite there is a 1 in 5 chance of calling m_8127_, as long as the crab is
        // still attached.
        if (!this.m_20159_() || !(this.f_19796_.m_188501_() < 0.2f)) return;
        this.m_8127_();
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The claw sound plays only when the superclass attack succeeds, with pitch spread over
        // 0.9 to 1.1.
        if (super.m_7327_(target)) {
            this.m_5496_(TCSounds.CRAB_CLAW.get(), 1, 0.9f + this.f_19796_.m_188501_() * 0.2f);
            return true;
        }

        return false;
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        boolean damaged = super.m_6469_(damageSource, amount);
        // The check runs after the damage is applied, so a hit that takes a 20-health crab to 10
        // or below removes the helm. It runs even when super reported no damage.
        if (hasHelm() && this.m_21223_() / this.m_21233_() <= 0.5f) {
            setHelm(false);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.3);
            // Status 61 goes out to clients, which handle it in m_7822_ below.
            this.m_9236_().m_7605_(this, (byte) 61);
        }

        return damaged;
    }

    protected void m_7472_(DamageSource damageSource, int looting, boolean wasRecentlyHit) { }

    @Override
    public void m_7822_(byte status) { // Status 61 signals the helm breaking off
        if (status != 61) {
            super.m_7822_(status);
            return;
        }

        // The server returns here, so only clients play the sound and spawn the shards.
        if (!this.m_9236_().f_46443_) return;
        // The shard particles take their texture from the plate chest armor item.
        ItemStack helm = TCEldritch.armor(CultistEquipment.Armor.PLATE_CHEST).m_7968_();
        if (!this.m_20067_()) this.m_9236_().m_7785_(
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12018_, this.m_5720_(),
                0.8f, 0.8f + this.f_19796_.m_188501_() * 0.4f, false
        );

        var data = new ItemParticleOption(ParticleTypes.f_123752_, helm);
        // Each of the five shards gets a small random velocity and a start point 0.6 ahead of
        // (m_20185_, m_20188_, m_20189_). Both are rotated by m_146909_ and m_146908_, turned from
        // degrees into radians, so the shards follow the way the crab faces.
        for (int i = 0; i < 5; i++) {
            var direction =
                    new Vec3((this.f_19796_.m_188501_() - 0.5) * 0.1,
                             this.f_19796_.m_188500_() * 0.1d + 0.1, 0.0d)
                    .m_82496_(-this.m_146909_() * ((float)Math.PI / 180))
                    .m_82524_(-this.m_146908_() * ((float)Math.PI / 180));
            var origin =
                    new Vec3((this.f_19796_.m_188501_() - 0.5) * 0.3,
                             -this.f_19796_.m_188501_() * 0.6 - 0.3, 0.6)
                    .m_82496_(-this.m_146909_() * ((float)Math.PI / 180))
                    .m_82524_(-this.m_146908_() * ((float)Math.PI / 180))
                    .m_82520_(this.m_20185_(), this.m_20188_(), this.m_20189_());
            // Every shard gets an extra 0.05 of upward speed.
            this.m_9236_().m_7106_(data, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    direction.f_82479_, direction.f_82480_ + 0.05, direction.f_82481_);
        }
    }

    public int m_8100_() { return 160; }

    protected SoundEvent m_7515_() { return TCSounds.CRAB_TALK.get(); }

    protected SoundEvent m_5592_() { return TCSounds.CRAB_DEATH.get(); }

    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12039_; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState block) {
        this.m_5496_(SoundEvents.f_12435_, 0.15F, 1.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The whole flag byte is stored under "Flags", so the helm bit survives a reload.
        tag.m_128344_("Flags", this.f_19804_.m_135370_(FLAGS));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(FLAGS, tag.m_128445_("Flags"));
        // A crab loaded without a helm gets the base of f_22279_ set to 0.3, the same value the
        // helm-loss path in m_6469_ applies.
        if (!hasHelm()) this.m_21051_(Attributes.f_22279_).m_22100_(0.3);
    }

    /**
     * Spawn group data carrying the one effect every crab of the group receives; a null effect
     * means none.
     */
    private record Brood(MobEffect effect) implements SpawnGroupData { }
}
