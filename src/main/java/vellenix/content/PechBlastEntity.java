/*
 * Projectile carrying a strength, a duration count and a nightshade flag, launched from an owner
 * through FocusProjectiles.launch and discarded once older than 500 ticks. When the level's
 * f_46443_ flag is set, tick and hit only run FocusProjectileEffects.pech. On the other side a hit
 * damages every living entity within 2 blocks of its box except the owner and pech entities, adds
 * one or all three timed effects, and then discards the projectile.
 */
package vellenix.content;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.FocusProjectileEffects;

public class PechBlastEntity extends ThrowableProjectile {
    /**
     * Set only by the launching constructors; the registry constructor leaves them at 0, 0 and
     * false.
     */
    private float strength;
    private int duration;
    private boolean nightshade;

    public PechBlastEntity(EntityType<? extends PechBlastEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Widens an integer strength so both launch paths share one constructor.
     */
    public PechBlastEntity(Level level, LivingEntity owner, int strength, int duration, boolean nightshade) {
        this(level, owner, (float) strength, duration, nightshade);
    }

    public PechBlastEntity(Level level, LivingEntity owner, float strength, int duration, boolean nightshade) {
        this(TCEntities.PECH_BLAST.get(), level);
        FocusProjectiles.launch(this, owner, 1.5f, 0.0f);
        this.strength = strength;
        this.duration = duration;
        this.nightshade = nightshade;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected float m_7139_() {
        // m_7139_ returns a fixed 0.025 for every blast.
        return 0.025f;
    }

    @Override
    public void m_8119_() {
        if (m_9236_().f_46443_) {
            FocusProjectileEffects.pech(this, false);
        }
        super.m_8119_();
        if (f_19797_ > 500) {
            m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        // Returns early if m_213877_ is already true, so a second hit cannot apply damage twice.
        if (m_213877_()) {
            return;
        }
        if (m_9236_().f_46443_) {
            FocusProjectileEffects.pech(this, true);
            return;
        }
        // The search box is the projectile's own box grown by 2 in every direction.
        for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(2.0d))) {
            // Pech entities are recognised by comparing their registry id string.
            if (target == m_19749_() || BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).toString().equals("thaumcraft:pech")) {
                continue;
            }
            // Damage is strength plus 2; for example, strength 3 deals 5.
            target.m_6469_(m_9236_().m_269111_().m_269390_(this, m_19749_()), strength + 2.0f);
            int amplifier = FocusPotency.discrete(strength, f_19796_);
            // Nightshade applies all three effects; otherwise one is picked at random
            int effect = nightshade ? -1 : f_19796_.m_188503_(3);
            if (effect < 0 || effect == 0) {
                // Every effect lasts 100 + duration × 40 ticks, so duration 2 gives 180 ticks.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100 + duration * 40, amplifier));
            }
            if (effect < 0 || effect == 1) {
                // This effect alone gets one amplifier level more than the other two.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100 + duration * 40, amplifier + 1));
            }
            if (effect < 0 || effect == 2) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100 + duration * 40, amplifier));
            }
        }
        // Discarded after the loop even when no target was found.
        m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
