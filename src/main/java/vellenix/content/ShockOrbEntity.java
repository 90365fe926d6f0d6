/*
 * Implements the projectile fired by an earth-shock cast. It leaves the caster's shoulder under
 * light gravity. On its first server-side impact it damages entities in its area that have a clear
 * line to it, scatters shock field blocks on nearby surfaces, then plays a burst and sound and
 * removes itself. area and damage are set only by the owner constructors; the type-only
 * constructor, used for example when loading, keeps the defaults 4 and 5. A hit with an attacker
 * redirects it along the attacker's look, and it expires once its age passes 500.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import vellenix.network.FocusEffectPacket;

public class ShockOrbEntity extends ThrowableProjectile {
    private int area = 4;
    private float damage = 5.0f;

    public ShockOrbEntity(EntityType<? extends ShockOrbEntity> type, Level level) { super(type, level); }

    /**
     * Widens damage to float and delegates, so both overloads share the placement logic.
     */
    public ShockOrbEntity(Level level, LivingEntity owner, int area, int damage) {
        this(level, owner, area, (float) damage);
    }

    public ShockOrbEntity(Level level, LivingEntity owner, int area, float damage) {
        this(TCEntities.SHOCK_ORB.get(), level);
        m_5602_(owner);
        this.area = area;
        this.damage = damage;
        // Yaw in degrees times 0.017453292 (pi/180) gives radians. The spawn point shifts 0.16
        // sideways against the yaw and sits 0.1 below eye height.
        float headYaw = owner.m_146908_() * 0.017453292f;
        double shoulderX = owner.m_20185_() - Mth.m_14089_(headYaw) * 0.16f;
        double shoulderY = owner.m_20188_() - 0.1;
        double shoulderZ = owner.m_20189_() - Mth.m_14031_(headYaw) * 0.16f;
        m_6034_(shoulderX, shoulderY, shoulderZ);
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
        Vec3 look = owner.m_20154_();
        // Launches along the owner's look at speed 1.5 with inaccuracy 1.0.
        m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.5f, 1.0f);
    }

    @Override protected void m_8097_() {}
    /**
     * A gravity of 0.05 per tick bends the flight path downward.
     */
    @Override protected float m_7139_() { return 0.05f; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 500) m_146870_();
    }

    @Override
    protected void m_6532_(HitResult result) {
        // The removed check stops a second impact in the same tick from running the blast twice.
        if (m_9236_().f_46443_ || m_213877_()) return;
        Vec3 location = m_20182_();
        // The box extends area blocks in each direction and excludes the orb itself. An entity is
        // hurt only if the ray to its position meets no block collider.
        for (Entity entity : m_9236_().m_45933_(this, new AABB(location, location).m_82400_(area))) {
            if (clearPathTo(entity.m_20182_())) {
                entity.m_6469_(m_9236_().m_269111_().m_269104_(this, m_19749_()), damage);
            }
        }
        for (int i = 0; i < 20; i++) {
            // Subtracting two draws in [0, area) gives offsets from -(area-1) to area-1, weighted
            // toward the centre. With area 4, fields land at most 3 blocks away.
            int x = Mth.m_14107_(m_20185_()) + f_19796_.m_188503_(area) - f_19796_.m_188503_(area);
            int z = Mth.m_14107_(m_20189_()) + f_19796_.m_188503_(area) - f_19796_.m_188503_(area);
            // The scan column spans area blocks above and below the orb, clamped to the world's
            // build limits.
            int topY = Math.min(m_9236_().m_151558_() - 2, Mth.m_14107_(m_20186_()) + area);
            int bottomY = Math.max(m_9236_().m_141937_(), Mth.m_14107_(m_20186_()) - area);
            BlockPos.MutableBlockPos surface = new BlockPos.MutableBlockPos(x, topY, z);
            // Unloaded columns are skipped. The cursor then walks down through air until it
            // reaches a non-air block or bottomY.
            if (!m_9236_().m_46805_(surface)) continue;
            while (surface.m_123342_() > bottomY && m_9236_().m_46859_(surface)) surface.m_122184_(0, -1, 0);
            BlockPos above = surface.m_7494_();
            // Skips the column when the scan bottomed out in air or the block above the surface is
            // occupied.
            if (m_9236_().m_46859_(surface) || !m_9236_().m_46859_(above)) continue;
            // Existing fields are left alone, and placement needs a clear ray from the orb to the
            // centre of the target block.
            if (!m_9236_().m_8055_(above).m_60713_(TCArcane.SHOCK_FIELD.get())
                && clearPathTo(Vec3.m_82512_(above))) {
                m_9236_().m_7731_(above, TCArcane.SHOCK_FIELD.get().m_49966_(), 3);
            }
        }
        FocusEffectPacket.burst(m_9236_(), location, 3.0f);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), TCSounds.SHOCK.get(), SoundSource.PLAYERS,
            1.0f, 1.0f + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2f);
        m_146870_();
    }

    /**
     * The ray from the orb to the target tests collision shapes and ignores fluids; only a
     * complete miss counts as clear.
     */
    private boolean clearPathTo(Vec3 target) {
        return m_9236_().m_45547_(new ClipContext(m_20182_(), target,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The hurt mark is set before the attacker check, so an unattributed hit still sets it but
        // returns false and leaves velocity alone.
        if (m_6673_(source)) return false;
        m_5834_();
        if (source.m_7639_() == null) return false;
        // The attacker's look vector scaled by 0.9 replaces the old motion outright rather than
        // adding to it.
        m_20256_(source.m_7639_().m_20154_().m_82490_(0.9));
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), TCSounds.ZAP.get(), SoundSource.PLAYERS,
            1.0f, 1.0f + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2f);
        return true;
    }

    /**
     * Uses the Forge entity spawning packet so clients can construct this entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
