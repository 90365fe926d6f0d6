package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

import vellenix.client.TaintSporeParticles;

/**
 * A stationary spore sac that grows on a mature fibre stalk and bursts into taint spiders when a
 * player touches it.
 */
public class TaintSporeEntity extends Monster implements TaintedMob {
    /**
     * Taint fibre variant (0 fibres, 1 grass, 2 plant, 3 spore stalk, 4 mature stalk). It lives
     * here because TaintFibreBlock reads it while initialising, so nothing in this class's static
     * setup may touch block registrations.
     */
    public static final IntegerProperty FIBRE_VARIANT = IntegerProperty.m_61631_("variant", 0, 4);
    /**
     * Synced so the client can size the hitbox and drive the growth animation. setSporeSize always
     * holds it within 1..MAX_SIZE.
     */
    private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.m_135353_(
            TaintSporeEntity.class, EntityDataSerializers.f_135028_);
    private static final int MAX_SIZE = 10, GROWTH_TICKS = 1200;

    /** Client-side size that creeps towards sporeSize for a smooth growth animation. */
    public float displaySize;
    /**
     * Server-side tick count toward the next size step. It is saved, so growth carries over a
     * reload.
     */
    private int growth;

    public TaintSporeEntity(EntityType<? extends TaintSporeEntity> type, Level level) {
        super(type, level);
        // No gravity, so the sac stays where it grew instead of falling off its stalk.
        m_20242_(true);
    }

    public static AttributeSupplier.Builder attributes() {
        // Zero movement speed and full knockback resistance keep the sac in place.
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(SIZE, 1); }
    /**
     * No goals are registered; the sac has no AI of its own.
     */
    @Override protected void m_8099_() { }

    public int sporeSize() { return f_19804_.m_135370_(SIZE); }

    public void setSporeSize(int size) {
        f_19804_.m_135381_(SIZE, Mth.m_14045_(size, 1, MAX_SIZE));
        // The hitbox depends on the size, so dimensions are recomputed after every change.
        m_6210_();
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (SIZE.equals(key)) {
            m_6210_();
            // The first synced size sets the display size directly, so a newly seen spore does not
            // animate up from zero.
            if (displaySize == 0) displaySize = sporeSize();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The box is 0.12 blocks per size step: 0.12 at size 1 and 1.2 at size 10.
        return EntityDimensions.m_20395_(0.12F * sporeSize(), 0.12F * sporeSize());
    }

    /** Runs every tick, including the first tick of dying. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        sporeActivity();
    }

    /** One size step every 1200 ticks; the client eases its display size and keeps its flies. */
    protected void sporeActivity() {
        if (m_9236_().f_46443_) {
            // Eases by 0.02 per tick, so one size step takes 50 ticks to show.
            if (displaySize < sporeSize()) displaySize = Math.min(sporeSize(), displaySize + 0.02F);
            TaintSporeParticles.maintain(this);
        } else if (m_6084_() && ++growth > GROWTH_TICKS) {
            growth = 0;
            if (sporeSize() < MAX_SIZE) setSporeSize(sporeSize() + 1);
        }
    }

    @Override
    public void m_6123_(Player player) {
        // Only the server bursts. The removed check keeps a second touch in the same tick from
        // bursting again.
        if (!m_9236_().f_46443_ && !m_213877_()) burst();
    }

    /** Releases 3 to 8 spiders depending on size and lets the stalk underneath mature again. */
    public void burst() {
        Level level = m_9236_();
        // Size 10 gives 3 + nextInt(6), so 3..8 spiders. Size 1 gives nextInt(1), so always 3.
        int count = Math.min(8, 3 + f_19796_.m_188503_(sporeSize() / 2 + 1));
        for (int i = 0; i < count; i++) {
            TaintSpiderEntity spider = TCEntities.TAINT_SPIDER.get().m_20615_(level);
            // Creation may return null; that spider is skipped.
            if (spider == null) continue;
            // Each spider lands within 0.5 blocks of the sac on X and Z, facing a random yaw.
            spider.m_7678_(m_20185_() + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.5,
                    m_20186_(), m_20189_() + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.5,
                    f_19796_.m_188501_() * 360.0F, 0.0F);
            level.m_7967_(spider);
        }
        BlockPos below = m_20183_().m_7495_();
        BlockState stalk = level.m_8055_(below);
        // Only a mature stalk (variant 4) directly below is set back to 3. Flag 3 updates
        // neighbours and clients.
        if (stalk.m_60713_(TCArcane.TAINT_FIBRES.get()) && stalk.m_61143_(FIBRE_VARIANT) == 4)
            level.m_7731_(below, stalk.m_61124_(FIBRE_VARIANT, 3), 3);
        m_5496_(TCSounds.GORE.get(), 1.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
        // Removed outright rather than killed.
        m_146870_();
    }

    @Override public boolean m_6094_() { return false; }
    @Override public void m_7023_(Vec3 input) { }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SporeSize", sporeSize());
        tag.m_128405_("Growth", growth);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing tag keeps the default size 1; stored values are clamped again.
        if (tag.m_128441_("SporeSize")) setSporeSize(tag.m_128451_("SporeSize"));
        growth = tag.m_128451_("Growth");
        // No-gravity is set again after the base load has read its own flags.
        m_20242_(true);
    }
}
