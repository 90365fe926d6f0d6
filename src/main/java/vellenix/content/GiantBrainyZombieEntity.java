/*
 * Defines a larger brainy zombie whose synced anger value scales both its size and its attack
 * damage. On the server, each hit raises anger by 0.1 up to 2.0, and each aiStep lets it decay by
 * 0.002 back toward 1.0. The attack damage attribute is recomputed from anger on every step.
 * Clients re-measure the hitbox whenever the synced value changes.
 */
package vellenix.content;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.level.Level;

public class GiantBrainyZombieEntity extends BrainyZombieEntity {
    private static final EntityDataAccessor<Float> ANGER =
            SynchedEntityData.defineId(GiantBrainyZombieEntity.class, EntityDataSerializers.FLOAT);

    public GiantBrainyZombieEntity(EntityType<? extends GiantBrainyZombieEntity> type, Level level) {
        super(type, level);
        xpReward = 15;
        refreshDimensions();
    }

    public static AttributeSupplier.Builder attributes() {
        return BrainyZombieEntity.attributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        entityData.define(ANGER, 1.0F);
    }

    public float anger() {
        return entityData.get(ANGER);
    }

    void setAnger(float value) {
        entityData.set(ANGER, value);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.4F));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide) {
            // Anger rises before super.hurt runs, so even a refused hit angers the zombie. Ten
            // hits take it from 1.0 to the 2.0 cap.
            setAnger(Math.min(2.0F, anger() + 0.1F));
        }
        return super.hurt(source, amount);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide) {
            if (anger() > 1.0F) {
                // A full decay from 2.0 back to 1.0 takes 500 steps.
                setAnger(Math.max(1.0F, anger() - 0.002F));
            }
            // Attack damage runs from 7 at anger 1 to 12 at anger 2; anger 1.5 gives 9.5.
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7.0F + (anger() - 1.0F) * 5.0F);
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (ANGER.equals(key)) {
            refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Width and height both scale with anger, so anger 2 gives a 1.2 by 3.6 hitbox.
        return EntityDimensions.scalable(0.6F * anger(), 1.8F * anger());
    }
}
