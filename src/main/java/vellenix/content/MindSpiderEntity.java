/*
 * A spider variant with three attributes overridden, a single custom targeting goal, and two
 * synced values: a harmless flag and a viewer string. Both values are registered in m_8097_ and
 * saved to and loaded from NBT. The harmless flag gates the leap goal and the melee hit, and it
 * makes m_213860_ return 0. Setting harmless to true also sets a 1200-tick lifespan, after which
 * the server discards the entity.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MindSpiderEntity extends Spider {
    private static final EntityDataAccessor<Boolean> HARMLESS =
            SynchedEntityData.m_135353_(MindSpiderEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> VIEWER =
            SynchedEntityData.m_135353_(MindSpiderEntity.class, EntityDataSerializers.f_135030_);
    /**
     * MAX_VALUE means the entity never expires. Only setHarmless(true) lowers it to 1200, and
     * setting false leaves it unchanged.
     */
    private int lifespan = Integer.MAX_VALUE;

    public MindSpiderEntity(EntityType<? extends MindSpiderEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 1;
    }

    public static AttributeSupplier.Builder attributes() {
        return Spider.m_33815_().m_22268_(Attributes.f_22276_, 1).m_22268_(Attributes.f_22281_, 1)
                .m_22268_(Attributes.f_22277_, 12);
    }

    @Override protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(HARMLESS, false);
        f_19804_.m_135372_(VIEWER, "");
    }

    public boolean isHarmless() { return f_19804_.m_135370_(HARMLESS); }
    public void setHarmless(boolean value) {
        if (value) lifespan = 1200;
        f_19804_.m_135381_(HARMLESS, value);
    }
    public String viewer() { return f_19804_.m_135370_(VIEWER); }
    /**
     * String.valueOf turns null into the text "null", so the synced value is never null.
     */
    public void setViewer(String value) { f_19804_.m_135381_(VIEWER, String.valueOf(value)); }

    @Override protected void m_8099_() {
        super.m_8099_();
        // Every inherited target goal is removed, so only the goal added below picks targets.
        f_21346_.m_262460_(goal -> true);
        // Targets the nearest living, non-creative player within 12 blocks.
        f_21346_.m_25352_(1, new TargetGoal(this, false) {
            private Player selected;
            @Override public boolean m_8036_() {
                selected = null;
                // 144 is 12 squared. The loop compares squared distances, so a player counts only
                // when strictly closer than 12 blocks, and among players at equal distance the
                // first one found is kept.
                double nearest = 144.0D;
                for (Player player : m_9236_().m_6907_()) {
                    if (player.m_6084_() && !player.m_5833_() && !player.m_150110_().f_35937_) {
                        double distance = m_20280_(player);
                        if (distance < nearest) { nearest = distance; selected = player; }
                    }
                }
                return selected != null;
            }

            @Override public void m_8056_() {
                // The chosen player is set as the target before the parent start runs.
                MindSpiderEntity.this.m_6710_(selected);
                super.m_8056_();
            }
        });
        // The inherited leap goal is replaced with one that will not start while the spider is
        // harmless.
        f_21345_.m_262460_(goal -> goal instanceof LeapAtTargetGoal);
        f_21345_.m_25352_(3, new LeapAtTargetGoal(this, .4F) {
            @Override public boolean m_8036_() { return !isHarmless() && super.m_8036_(); }
        });
    }

    /**
     * A harmless spider skips the parent attack and returns false.
     */
    @Override public boolean m_7327_(Entity target) { return !isHarmless() && super.m_7327_(target); }
    @Override public void m_8119_() {
        super.m_8119_();
        // Only the server removes the entity, and only once its tick count passes lifespan.
        if (!m_9236_().f_46443_ && f_19797_ > lifespan) m_146870_();
    }
    @Override public int m_213860_() { return isHarmless() ? 0 : super.m_213860_(); }
    @Override public boolean m_6090_() { return true; }
    @Override protected Entity.MovementEmission m_142319_() { return Entity.MovementEmission.NONE; }
    @Override public float m_6100_() { return 0.7F; }
    @Override protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("harmless", isHarmless()); tag.m_128359_("viewer", viewer()); }
    /**
     * On load the harmless flag is written straight into entity data rather than through
     * setHarmless, so lifespan is not set from it.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); f_19804_.m_135381_(HARMLESS, tag.m_128471_("harmless")); setViewer(tag.m_128461_("viewer")); }
}
