/*
 * Defines a thrown orb with almost no gravity that disappears after 500 ticks if it hits nothing.
 * On any hit, the server side damages a struck entity and then sets off an explosion at the orb's
 * position, using `strength` as the radius and `fire` as the fire flag. The second constructor
 * hands the orb to `FocusProjectiles.launch` from its owner, then stores `strength` and `fire`.
 * Hurting the orb with a source that has an attacker redirects it along that attacker's look
 * direction.
 */
package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.FocusProjectileEffects;

public class ExplosiveOrbEntity extends ThrowableProjectile {

    /**
     * Serves both as the explosion radius and as the base for hit damage. Orbs built with the
     * type-only constructor keep the default of 1.
     */
    private float strength = 1.0F;
    private boolean fire;

    public ExplosiveOrbEntity(EntityType<? extends ExplosiveOrbEntity> type, Level level) {
        super(type, level);
    }

    public ExplosiveOrbEntity(Level level, LivingEntity owner, float strength, boolean fire) {
        this(TCEntities.EXPLOSIVE_ORB.get(), level);
        FocusProjectiles.launch(this, owner, 1.5F, 0.0F);
        this.strength = strength;
        this.fire = fire;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected float m_7139_() {
        // Tiny per-tick gravity, so the orb travels in a nearly straight line.
        return 0.01F;
    }

    @Override
    protected void m_6532_(HitResult hit) {
        // Damage and explosion happen only on the server, and only once: an orb that is already
        // removed skips them.
        if (!m_9236_().f_46443_ && !m_213877_()) {
            if (hit instanceof EntityHitResult entityHit) {
                // The damage type key depends on whether an owner exists, and the registry lookup
                // turns that key into the holder a DamageSource needs.
                var type = m_19749_() == null ? DamageTypes.f_268556_ : DamageTypes.f_268684_;
                var source = new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), this, m_19749_());
                // Damage is 1.5 times strength; for example, strength 2 deals 3.
                entityHit.m_82443_().m_6469_(source, strength * 1.5F);
            }
            // No causing entity is passed, and `ExplosionInteraction.NONE` keeps the blast from
            // breaking blocks.
            m_9236_().m_255391_(null, m_20185_(), m_20186_(), m_20189_(), strength, fire, Level.ExplosionInteraction.NONE);
        }

        // Runs on both sides, so any hit ends the orb whether or not anything exploded.
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (f_19797_ > 500) {
            m_146870_();
        }

        if (m_9236_().f_46443_) {
            // The trail is purely visual, so it is spawned only on the client.
            FocusProjectileEffects.fireTrail(this);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return false;
        }

        // Marks the orb hurt before the attacker check, so even attacker-less sources that pass
        // the invulnerability test trigger it.
        m_5834_();

        if (source.m_7639_() == null) {
            return false;
        }

        // Deflect the orb along the attacker's look direction.
        m_20256_(source.m_7639_().m_20154_().m_82490_(0.9D));
        return true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so clients create the orb entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
