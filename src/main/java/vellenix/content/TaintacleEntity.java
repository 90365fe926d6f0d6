/*
 * Implements a rooted hostile mob that targets the closest nearby living entity that is not a
 * TaintedMob, turns toward it, and strikes when it is close. When a target is far away and
 * standing on taint, the mob instead spawns a SmallTaintacleEntity beside it. attackCooldown is
 * the shared state between the server and the client. The server sets it on a strike and sends
 * event byte 4, and the client sets the same value in m_7822_ and uses it to drive the flail
 * animation. Placement needs taint fibre or soil, a tainted position and no other taintacle
 * nearby.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.client.ThaumicSlimeParticles;

public class TaintacleEntity extends Monster implements TaintedMob {

    /**
     * Looked up in the level's registry on every strike in m_7327_, so the thaumcraft:tentacle
     * damage type must be registered there.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(
            net.minecraft.core.registries.Registries.f_268580_,
            ResourceLocation.parse("thaumcraft:tentacle")
    );

    /**
     * Ticks until the next strike or reach. It is set to 20 after a strike and to 40 plus
     * m_188503_(20) after spawnTentacle, and m_8119_ lowers it by one per tick while it is
     * positive.
     */
    protected int attackCooldown;
    /**
     * Client-only animation value that starts at 1 and moves 0.2 per tick, rising while below 3
     * and falling while above 1.
     */
    private float flail = 1f;

    public TaintacleEntity(EntityType<? extends TaintacleEntity> type, Level level) {
        super(type, level);
        f_21364_ = 10;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22281_, 7.0);
    }

    @Override
    protected void m_8099_() {
        // No pathing.
    }

    /**
     * Horizontal motion is dropped and the vertical part is capped at 0. For example, (0.3, 0.5,
     * -0.2) becomes (0, 0, 0), while (0, -0.4, 0) passes through unchanged.
     */
    @Override
    public void m_6478_(MoverType type, Vec3 movement) {
        // Rooted in place: only downward movement is kept.
        super.m_6478_(type, new Vec3(0.0, Math.min(0.0, movement.f_82480_), 0.0));
    }

    @Override
    public boolean m_6094_() {
        return true;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    public float flailIntensity() {
        return flail;
    }

    public int attackCooldown() {
        return attackCooldown;
    }

    /**
     * Compares squared distances, so no square root is needed. With m_20206_() of 2 the limit is
     * 14 squared, which is 196, so the target must be closer than 14.
     */
    public boolean agitated() {
        return m_5448_() != null && m_20280_(m_5448_())
                < m_20206_() * 7.0f * (m_20206_() * 7.0f);
    }

    @Override
    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        final BlockState atFeet = level.m_8055_(m_20183_());
        // && binds tighter than ||, so the VARIANT 0 test applies only to the fibre case, and
        // taint soil below is accepted on its own.
        final boolean raised = atFeet.m_60734_() instanceof TaintFibreBlock
                && atFeet.m_61143_(TaintFibreBlock.VARIANT) == 0
                || level.m_8055_(m_20183_().m_7495_()).m_60713_(TCArcane.TAINT_SOIL.get());

        return raised && TCBiomes.isTainted(m_9236_(), m_20183_())
                // Spaced apart from other taintacles.
                && m_9236_().m_45976_(TaintacleEntity.class,
                        new AABB(m_20182_(), m_20182_()).m_82377_(24, 8, 24)).isEmpty()
                && super.m_5545_(level, reason);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Runs on both sides, so the client's copy, set by event 4, counts down in step with the
        // server's.
        if (attackCooldown > 0) {
            --attackCooldown;
        }

        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0
                && !TCBiomes.isTainted(m_9236_(), m_20183_())) {
            m_6475_(m_269291_().m_269064_(), 1f);
        }

        // flail grows once f_19797_ passes ten times m_20206_() and the mob was hit recently, is
        // cooling down, or has its target within m_20206_(). Otherwise flail decays back toward 1.
        if (m_9236_().f_46443_) {
            // Animate the base of the tentacle.
            if (f_19797_ > m_20206_() * 10f
                    && (f_20916_ > 0 || attackCooldown > 0 ||
                    m_5448_() != null && m_20270_(m_5448_()) < m_20206_())) {
                if (flail < 3f) {
                    flail += 0.2f;
                }
            } else if (flail > 1f) {
                flail -= 0.2f;
            }

            if (f_19797_ < m_20206_() * 10f && m_20096_()) {
                //Particles while the tentacle is still emerging.
                ThaumicSlimeParticles.tentacleArise(this);
            }
        }

        // This mob is itself a TaintedMob, so the search skips it. An empty box leaves closest
        // null, and m_6710_(null) keeps the mob without a target.
        if (m_5448_() == null) {
            //Find any nearby targets which aren't otherwise tainted.
            LivingEntity closest = null;
            double distance = Double.MAX_VALUE;

            for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class,
                    new AABB(m_20182_(), m_20182_()).m_82377_(m_20206_() * 6f, m_20206_() * 3f, m_20206_() * 6f))) {
                final double checkDistance = m_20280_(living);

                if (!(living instanceof TaintedMob) && checkDistance < distance) {
                    distance = checkDistance;
                    closest = living;
                }
            }

            m_6710_(closest);
        } else if (m_5448_().m_6084_() && agitated()) {
            //Head toward target.
            final LivingEntity target = m_5448_();
            // atan2(dz, dx) minus 90 gives the heading in the convention m_146908_ uses. A target
            // straight along +z gives 90 - 90 = 0.
            float rotation = (float) Math.toDegrees(
                    Math.atan2(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_()))
                    - 90f;

            // The wrapped difference is clamped to ±5, so the body turns at most 5 degrees per
            // tick. A 30-degree gap takes six ticks to close.
            m_146922_(m_146908_() + Mth.m_14036_(Mth.m_14177_(rotation - m_146908_()), -5f, 5f));
            f_20883_ = m_146908_();
            f_20885_ = m_146908_();

            //Swat at target.
            if (!m_9236_().f_46443_ && m_142582_(target) && attackCooldown <= 0) {
                // Besides range, the two box comparisons form an interval-overlap test, so a
                // target hovering above or below the mob is not struck.
                if (m_20270_(target) <= m_20206_() && target.m_20191_().f_82292_ > m_20191_().f_82289_
                        && target.m_20191_().f_82289_ < m_20191_().f_82292_) {
                    // Set before event 4 is broadcast, so the server and client cooldowns begin on
                    // the same tick.
                    attackCooldown = 20;
                    m_9236_().m_7605_(this, (byte) 4);
                    m_7327_(target);
                    m_5496_(TCSounds.TENTACLE.get(), m_6121_(), m_6100_());
                } else if (m_20270_(target) > m_20206_() && target.m_20096_()
                        && !(this instanceof SmallTaintacleEntity)) {
                    //Reach out.
                    spawnTentacle(target);
                }
            }
        } else {
            // Reached when m_6084_ is false or agitated() fails, so on the next tick the
            // nearest-target search runs again.
            m_6710_(null);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // For f_19600_ with amplifier n the net change is (3 << n) - 3(n+1): 0 for n of 0 or 1,
        // and +3 for n=2. For f_19613_ the net change is 4(n+1) - (2 << n): +2 for n=0 and +4 for
        // n=1.
        float damage = (float) m_21133_(Attributes.f_22281_);

        if (m_21023_(MobEffects.f_19600_)) {
            int strongLevel = m_21124_(MobEffects.f_19600_).m_19564_();
            damage -= 3 * (strongLevel + 1);
            damage += 3 << strongLevel;
        }
        if (m_21023_(MobEffects.f_19613_)) {
            int weakLevel = m_21124_(MobEffects.f_19613_).m_19564_();
            damage += 4 * (weakLevel + 1);
            damage -= 2 << weakLevel;
        }

        int knockback = EnchantmentHelper.m_44894_(this);
        if (target instanceof LivingEntity living) {
            damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
        }

        final boolean hurt = target.m_6469_(new DamageSource(
                m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE), this), damage);

        if (hurt) {
            if (knockback > 0) {
                // Pushes the target along the facing given by m_146908_ converted to radians,
                // scaled by knockback × 0.5, with 0.1 upward. The mob's own horizontal motion then
                // shrinks to 0.6.
                target.m_5997_(-Mth.m_14031_(m_146908_() * ((float) Math.PI / 180f)) * knockback * 0.5, 0.1, Mth.m_14089_(m_146908_() * ((float) Math.PI / 180f)) * knockback * 0.5);
                m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            }

            int fireAspect = EnchantmentHelper.m_44914_(this);
            if (fireAspect > 0) {
                // Each fireAspect level adds 4 to the value passed to m_20254_.
                target.m_20254_(fireAspect * 4);
            }

            if (target instanceof LivingEntity living) {
                EnchantmentHelper.m_44823_(living, this);
            }

            EnchantmentHelper.m_44896_(this, target);
        }

        return hurt;
    }

    protected void spawnTentacle(Entity target) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }

        // Taken at the target's feet, so the taint checks see the block the target stands in and
        // the one below it.
        BlockPos pos = BlockPos.m_274561_(target.m_20185_(), target.m_20191_().f_82289_, target.m_20189_());

        final boolean outerLands = server.m_204166_(pos).m_203565_(TCBiomes.OUTER_LANDS);
        final boolean taintedLand = TCBiomes.isTainted(server, pos);

        // In OUTER_LANDS the reach always happens. Elsewhere it needs a tainted biome plus taint
        // fibre or solid at the feet or just below.
        if (outerLands || taintedLand && (taintMaterial(server.m_8055_(pos)) || taintMaterial(server.m_8055_(pos.m_7495_())))) {
            attackCooldown = 40 + server.f_46441_.m_188503_(20);

            SmallTaintacleEntity tent = TCEntities.TAINTACLE_SMALL.get().m_20615_(server);

            if (tent != null) {
                // x and z are each offset by the difference of two random floats, so the small
                // tentacle appears scattered around the target.
                tent.m_7678_(target.m_20185_() + server.f_46441_.m_188501_() - server.f_46441_.m_188501_(), target.m_20186_(), target.m_20189_() + server.f_46441_.m_188501_() - server.f_46441_.m_188501_(), 0, 0);
                server.m_7967_(tent);
            }

            m_5496_(TCSounds.TENTACLE.get(), m_6121_(), m_6100_());

            //In the outer lands, taint an empty spot next to a solid block.
            if (outerLands && server.m_46859_(pos)) {
                boolean nearBlock = false;
                for (Direction dir : Direction.values()) {
                    if (server.m_8055_(pos.m_121945_(dir)).m_60804_(server, pos.m_121945_(dir))) {
                        nearBlock = true;
                        break;
                    }
                }
                if (nearBlock) {
                    WorldBiomeChanges.changeColumn(server, pos, TCBiomes.TAINTED_LAND);
                    BlockState fibre = TCArcane.TAINT_FIBRES.get().m_49966_()
                            .m_61124_(TaintFibreBlock.VARIANT, server.f_46441_.m_188503_(4) == 0 ? 1 : 0);
                    server.m_7731_(pos, TaintFibreBlock.faces(fibre, server, pos), 3);
                }
            }
        }
    }

    private static boolean taintMaterial(BlockState state) {
        return state.m_60734_() instanceof TaintFibreBlock || state.m_60734_() instanceof TaintSolidBlock;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only full-size taintacles on the server react to a distant attacker, and only when the
        // distance exceeds 16. Damage still goes to super either way.
        if (!m_9236_().f_46443_ && !(this instanceof SmallTaintacleEntity)
                && source.m_7639_() != null
                && m_20270_(source.m_7639_()) > 16) {
            spawnTentacle(source.m_7639_());
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7822_(byte id) {
        // Client side of the strike sent as event byte 4 from m_8119_; other ids go to the
        // superclass.
        if (id == 4) {
            attackCooldown = 20;
        } else {
            super.m_7822_(id);
        }
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    /**
     * For m_20206_() of 3 the pitch is 1.0, and for 1 it is 1.2.
     */
    @Override
    public float m_6100_() {
        //Taintacles of different sizes emit different pitches of howl.
        return 1.3f - m_20206_() / 10f;
    }

    @Override
    protected float m_6121_() {
        // Volume scales with m_20206_(); for example, 4 gives 0.5.
        return m_20206_() / 8f;
    }

    @Override
    protected SoundEvent m_7515_() {
        return TCSounds.ROOTS.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return TCSounds.TENTACLE.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return TCSounds.TENTACLE.get();
    }

    /**
     * Left empty, so the superclass logic for this hook does not run.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {

    }

}
