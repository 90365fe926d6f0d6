/*
 * Projectile that a living entity fires, spawned just beside its owner and moving along the
 * owner's look direction. After 20 ticks a normal orb wanders randomly, while a seeker steers
 * toward the nearest living entity other than its owner within 16 blocks. On a hit, or when
 * standing in either of two portal blocks, the server explodes it, sometimes leaves taint or a new
 * aura node, and broadcasts event 62 so clients play the impact effect. The seeker flag and owner
 * id are written into spawn data so the client copy behaves the same way.
 */
package vellenix.content;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import vellenix.client.PrimalOrbEffects;

public class PrimalOrbEntity extends ThrowableProjectile implements IEntityAdditionalSpawnData {
    /**
     * Counts this entity's own ticks; with the entity id it seeds the wander of normal orbs.
     */
    private int count;
    /**
     * Entity id of the thrower, excluded from seeker targeting; it is sent in spawn data so
     * clients know it too.
     */
    private int ownerId;
    private boolean seeker;
    /**
     * Makes impact handling run at most once per orb on each side.
     */
    private boolean impacted;

    public PrimalOrbEntity(EntityType<? extends PrimalOrbEntity> type, Level level) {
        super(type, level);
    }

    public PrimalOrbEntity(Level level, LivingEntity owner, boolean seeker) {
        this(TCEntities.PRIMAL_ORB.get(), level);
        this.seeker = seeker;
        ownerId = owner.m_19879_();
        m_5602_(owner);
        // Owner yaw in degrees converted to radians for the sin and cos offsets below.
        float yaw = owner.m_146908_() * (float) (Math.PI / 180.0D);
        m_6034_(owner.m_20185_() - Mth.m_14089_(yaw) * 0.16D, owner.m_20188_() - 0.10D,
                owner.m_20189_() - Mth.m_14031_(yaw) * 0.16D);
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
        Vec3 look = owner.m_20154_().m_82541_();
        // Owner's normalized look vector plus a small random jitter of 0.0075 per axis, then
        // halved, so launch speed is about 0.5.
        m_20256_(look.m_82520_(f_19796_.m_188583_() * 0.0075D,
                f_19796_.m_188583_() * 0.0075D, f_19796_.m_188583_() * 0.0075D)
                .m_82490_(0.5D));
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected float m_7139_() {
        return 0.001f;
    }

    private boolean inPortal() {
        BlockState state = m_9236_().m_8055_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_()));
        return state.m_60713_(Blocks.f_50142_) || state.m_60713_(Blocks.f_50257_);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // The owner cannot be hit during the first 5 ticks, so the orb does not strike its thrower
        // at launch.
        return entity.m_6087_() && !entity.m_5833_() && (entity != m_19749_() || f_19797_ >= 5);
    }

    @Override
    public void m_8119_() {
        ++count;
        // A portal contact is passed as an entity hit on the orb itself, so the impact handler,
        // which only treats block hits as portal hits, uses the smaller explosion and the 2%
        // chance.
        if (inPortal()) {
            m_6532_(new EntityHitResult(this));
        }
        if (m_213877_()) {
            return;
        }
        if (m_9236_().f_46443_) {
            PrimalOrbEffects.trail(this);
        }
        // For the first 20 ticks the orb flies straight.
        if (f_19797_ > 20) {
            if (!seeker) {
                // Seeded from id plus count, so the same pair always gives the same drift; each
                // axis changes by the difference of two floats times 0.01, always within ±0.01.
                Random visual = new Random(m_19879_() + count);
                m_20256_(m_20184_().m_82520_((visual.nextFloat() - visual.nextFloat()) * 0.01f,
                        (visual.nextFloat() - visual.nextFloat()) * 0.01f,
                        (visual.nextFloat() - visual.nextFloat()) * 0.01f));
            } else {
                LivingEntity best = null;
                double bestDistance = Double.MAX_VALUE;
                // Picks the closest candidate by m_20280_, which is square-rooted below and so
                // acts as a squared distance.
                for (LivingEntity candidate : m_9236_().m_45976_(LivingEntity.class,
                        new AABB(m_20182_(), m_20182_()).m_82400_(16.0D))) {
                    double distance = m_20280_(candidate);
                    if (candidate.m_19879_() != ownerId && !candidate.m_213877_() && distance < bestDistance) {
                        bestDistance = distance;
                        best = candidate;
                    }
                }
                // The tiny lower bound keeps the division below from blowing up when the orb sits
                // on the target.
                if (best != null && bestDistance > 1.0E-12D) {
                    // Aims at 90% of the target's height; the pull is 0.2 divided by the
                    // distance, and each axis is then clamped to ±0.2.
                    Vec3 force = new Vec3(best.m_20185_() - m_20185_(),
                            best.m_20191_().f_82289_ + best.m_20206_() * 0.9D - m_20186_(),
                            best.m_20189_() - m_20189_()).m_82490_(0.2D / Math.sqrt(bestDistance));
                    // The pull is about 0.2 long at any distance: a target 10 blocks away on x
                    // gives bestDistance 100, so x is 10 × 0.2 / 10 = 0.2. It is added to the
                    // current motion before the clamp.
                    Vec3 motion = m_20184_().m_82549_(force);
                    m_20334_(Mth.m_14036_((float) motion.f_82479_, -0.2f, 0.2f),
                            Mth.m_14036_((float) motion.f_82480_, -0.2f, 0.2f),
                            Mth.m_14036_((float) motion.f_82481_, -0.2f, 0.2f));
                }
            }
        }
        // Runs after steering so movement and hit detection use the updated velocity.
        super.m_8119_();
        // Removes orbs that are still alive after 5000 ticks.
        if (f_19797_ > 5000) {
            m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        if (impacted || m_213877_()) {
            return;
        }
        // On the client only the effect plays; the explosion and any spawning happen on the
        // server.
        if (m_9236_().f_46443_) {
            impacted = true;
            PrimalOrbEffects.impact(this);
            return;
        }

        impacted = true;
        boolean portal = hit instanceof BlockHitResult && inPortal();
        m_9236_().m_255391_(null, m_20185_(), m_20186_(), m_20189_(),
                portal ? 4.0f : 2.0f, false, Level.ExplosionInteraction.BLOCK);
        // The roll is 0 to 99, so a block hit in a portal passes at 11 in 100 and anything else at
        // 2 in 100; only non-seekers roll. A coin flip then picks a taint burst or a random aura
        // node at the hit block, or at the orb's own position for entity hits.
        if (!seeker && f_19796_.m_188503_(100) <= (portal ? 10 : 1)) {
            if (f_19796_.m_188499_()) {
                taintBurst((ServerLevel) m_9236_());
            } else {
                AuraNodeGeneration.createRandom((ServerLevel) m_9236_(),
                        hit instanceof BlockHitResult block ? block.m_82425_() : m_20183_(),
                        f_19796_, false, false, true);
            }
        }
        // Clients handle event 62 in m_7822_ to show the impact where they have not already done
        // so.
        m_9236_().m_7605_(this, (byte) 62);
        m_146870_();
    }

    private void taintBurst(ServerLevel level) {
        int originX = Mth.m_14107_(m_20185_());
        int originZ = Mth.m_14107_(m_20189_());
        for (int i = 0; i < 10; ++i) {
            // The float difference lies between -6 and 1 and is truncated toward zero, so each
            // offset is -5 to 0. For example, 0.9 - 0.5 × 6 = -2.1 gives -2.
            int x = originX + (int) (f_19796_.m_188501_() - f_19796_.m_188501_() * 6.0f);
            int z = originZ + (int) (f_19796_.m_188501_() - f_19796_.m_188501_() * 6.0f);
            BlockPos column = new BlockPos(x, Mth.m_14107_(m_20186_()), z);
            // Each of the ten columns is taken only on a coin flip, when loaded and not already
            // tainted, so a burst can change anywhere from none to ten columns.
            if (f_19796_.m_188499_() && level.m_46805_(column) && !TCBiomes.isTainted(level, column)) {
                WorldBiomeChanges.changeColumn(level, column, TCBiomes.TAINTED_LAND);
                BlockPos top = level.m_5452_(Heightmap.Types.WORLD_SURFACE, column);
                // Fibres go on the surface only when the top position passes the m_151570_ check,
                // the block under it passes the m_46859_ check, and no block entity sits at the
                // top.
                if (!level.m_151570_(top) && !level.m_46859_(top.m_7495_()) && level.m_7702_(top) == null) {
                    level.m_7731_(top, TaintFibreBlock.faces(TCArcane.TAINT_FIBRES.get().m_49966_(), level, top), 3);
                }
            }
        }
    }

    @Override
    public void m_7822_(byte event) {
        if (event == 62) {
            // Plays the effect only if this client has not already run its own impact, then marks
            // the orb as impacted.
            if (!impacted) {
                PrimalOrbEffects.impact(this);
            }
            impacted = true;
        } else {
            super.m_7822_(event);
        }
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // readSpawnData must read these in the same order: the boolean first, then the int.
        buffer.writeBoolean(seeker);
        buffer.writeInt(ownerId);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        seeker = buffer.readBoolean();
        ownerId = buffer.readInt();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet is what carries the writeSpawnData payload to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
