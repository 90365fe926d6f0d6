/*
 * A short-lived, never naturally spawning variant of TaintacleEntity with two attribute values of
 * its own, no experience reward and no extra death loot, which damages itself once its tick budget
 * runs out.
 */
package vellenix.content;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class SmallTaintacleEntity extends TaintacleEntity {
    private int lifetime = 200;

    public SmallTaintacleEntity(EntityType<? extends SmallTaintacleEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the TaintacleEntity attributes and overrides two of them with 8 and 2.
        return TaintacleEntity.attributes().m_22268_(Attributes.f_22276_, 8.0D).m_22268_(Attributes.f_22281_, 2.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Post-decrement means the first tick sees 200, so 10 self-damage starts on the 201st tick
        // and then repeats every tick, because the counter keeps falling below zero.
        if (lifetime-- <= 0) m_6475_(m_269291_().m_269425_(), 10.0F);
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        // Always false, so natural spawn checks never accept this entity.
        return false;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        // No extra death loot.
    }
}
