/*
 * Keeps a client-side list of custom motes spawned by focus projectiles and related entities,
 * ticks them on each client tick and draws them in three batched passes after vanilla particles.
 * Every public emitter starts with prepare, which rejects entities outside the client level and
 * empties the list when the level changes, so current is set before any mote is built. The list is
 * capped at 2000 entries and emptied on logout. Block crumbs from impact go through the level's
 * own particle system instead of the list.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.FrostShardEntity;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class FocusProjectileEffects {
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    private static final ResourceLocation ICE = ResourceLocation.parse("thaumcraft:textures/block/frostshard.png");

    /**
     * Shared by the emitters, the tick handler and the renderer; the oldest entries sit at the
     * front.
     */
    private static final List<Mote> MOTES = new ArrayList<>();
    /**
     * The level whose motes are held; a mismatch with the client's level means the list is stale.
     */
    private static ClientLevel current;

    private FocusProjectileEffects() {
    }

    /**
     * Returns false when there is no client level or the entity lives in another one; otherwise it
     * adopts the client level, first dropping motes left from an earlier level.
     */
    private static boolean prepare(Entity entity) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || entity.m_9236_() != level) {
            return false;
        }
        if (current != level) {
            MOTES.clear();
            current = level;
        }
        return true;
    }

    private static void add(Mote mote) {
        // At the cap the oldest mote is evicted, so a flood of new effects replaces old ones
        // instead of growing without bound.
        if (MOTES.size() >= 2000) MOTES.remove(0);
        MOTES.add(mote);
    }

    /**
     * Impact burst: ice motes when frosty, otherwise block crumbs thrown
     * outward from the entity.
     */
    public static void impact(Entity source, BlockState item, int amount, boolean frost) {
        if (!prepare(source)) return;
        for (int i = 0; i < amount; i++) {
            // Frost bursts become ice-chunk motes with their own outward velocity, while other
            // bursts use the given block state as crumbs with a centred horizontal spread and a
            // fixed upward 0.5.
            if (frost) {
                add(new Mote(current, source.m_20182_(), 2));
            } else {
                current.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, item),
                        source.m_20185_(), source.m_20186_(), source.m_20189_(),
                        (current.f_46441_.m_188501_() - 0.5D) * 4.0D, 0.5D,
                        (current.f_46441_.m_188501_() - 0.5D) * 4.0D);
            }
        }
    }

    public static void frost(FrostShardEntity shard) {
        if (!prepare(shard)) return;
        // The spread radius scales with damage: damage 5 gives 0.5, so each axis offset falls
        // within plus or minus 0.5 of the shard.
        float runes = shard.damage() / 10.0F;
        // A roll of 0 to 5 below this value spawns a mote: 4 in 6 at ALL, 2 in 6 at DECREASED,
        // none at MINIMAL.
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        for (int i = 0; i < shard.frost(); i++) {
            Vec3 pos = shard.m_20182_().m_82520_(
                    (current.f_46441_.m_188501_() * 2.0F - 1.0F) * runes,
                    (current.f_46441_.m_188501_() * 2.0F - 1.0F) * runes,
                    (current.f_46441_.m_188501_() * 2.0F - 1.0F) * runes);
            if (current.f_46441_.m_188503_(6) < chance) {
                add(new Mote(current, pos, 0));
            }
        }
    }

    public static void fireTrail(Entity projectile) {
        if (!prepare(projectile)) return;
        // Placed at the f_19854_, f_19855_ and f_19856_ coordinates rather than the current
        // position, spread up to 0.3 on each axis.
        add(new Mote(current, new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_)
                .m_82520_((current.f_46441_.m_188501_() - current.f_46441_.m_188501_()) * 0.3D,
                        (current.f_46441_.m_188501_() - current.f_46441_.m_188501_()) * 0.3D,
                        (current.f_46441_.m_188501_() - current.f_46441_.m_188501_()) * 0.3D), 1));
    }

    public static void batTrail(Entity bolt) {
        if (!prepare(bolt)) return;
        // Half-scale trail mote at mid height.
        Mote mote = new Mote(current,
                new Vec3(bolt.f_19854_, bolt.f_19855_ + bolt.m_20206_() / 2.0F, bolt.f_19856_)
                        .m_82549_(jitter(0.1F)), 1);
        mote.m_6569_(0.5F);
        add(mote);
    }

    /** Random offset: each axis is the difference of two uniform floats times the radius. */
    private static Vec3 jitter(float radius) {
        RandomSource random = current.f_46441_;
        return new Vec3((random.m_188501_() - random.m_188501_()) * radius,
                (random.m_188501_() - random.m_188501_()) * radius,
                (random.m_188501_() - random.m_188501_()) * radius);
    }

    public static void pech(Entity source, boolean mark) {
        if (!prepare(source)) return;
        // Effects farther than 50 blocks, or 25 when m_91405_ is false, from the camera are
        // skipped; squared distances are compared, so no square root is needed.
        double range = Minecraft.m_91405_() ? 50.0D : 25.0D;
        if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(
                source.m_20182_()) > range * range) return;
        // A mark gives 9 rounds of kinds 3 to 5, 27 wisps in all; otherwise 3 rounds of kinds 3
        // and 4 give 6 wisps plus a possible puff each round.
        for (int i = 0; i < (mark ? 9 : 3); i++) {
            for (int t = 3; t <= (mark ? 5 : 4); t++) {
                Vec3 at = jitter(mark ? 0.3F : 0.2F);
                // Kind 4 wisps without a mark start halfway between the entity's position and its
                // f_19854_, f_19855_, f_19856_ point.
                Vec3 origin = !mark && t == 4
                        ? source.m_20182_().m_82520_(source.f_19854_, source.f_19855_, source.f_19856_).m_82490_(0.5D)
                        : source.m_20182_();
                Mote mote = new Mote(current, origin.m_82549_(at), t);
                // Marked wisps fly outward to eight times their starting offset, so a 0.2 offset
                // ends 1.6 from the origin.
                if (mark) mote.aim(origin.m_82549_(at.m_82490_(8.0D)));
                add(mote);
            }
            if (!mark) {
                int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
                    case ALL -> 4;
                    case DECREASED -> 2;
                    case MINIMAL -> 0;
                };
                Vec3 speed = source.m_20182_().m_82549_(jitter(0.1F));
                // The puff uses the same particle-setting odds as frost motes.
                if (current.f_46441_.m_188503_(6) < chance) {
                    add(new Mote(current, speed, 6));
                }
            }
        }
    }

    public static void alumentum(Entity source) {
        if (!prepare(source)) return;
        double range = Minecraft.m_91405_() ? 50.0D : 25.0D;
        if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(
                source.m_20182_()) > range * range) return;
        // Each of the 3 rounds adds one wisp at the entity and one at the midpoint with its
        // previous-position fields, plus a possible sparkle.
        for (int i = 0; i < 3; i++) {
            add(new Mote(current, source.m_20182_().m_82549_(jitter(0.3F)), 8));
            add(new Mote(current, source.m_20182_().m_82520_(source.f_19854_, source.f_19855_, source.f_19856_)
                    .m_82490_(0.5D).m_82549_(jitter(0.3F)), 8));
            int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
                case ALL -> 4;
                case DECREASED -> 2;
                case MINIMAL -> 0;
            };
            Vec3 speed = source.m_20182_().m_82549_(jitter(0.1F));
            if (current.f_46441_.m_188503_(6) < chance) {
                add(new Mote(current, speed, 7));
            }
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        MOTES.clear();
        current = null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the START phase counts, and nothing moves while m_91104_ is true.
        if (event.phase != TickEvent.Phase.START || minecraft.m_91104_()) return;
        if (current != minecraft.f_91073_) {
            MOTES.clear();
            current = minecraft.f_91073_;
        }
        MOTES.forEach(Particle::m_5989_);
        // Removal runs after every mote has ticked, so motes that expire this tick are gone before
        // the next render.
        MOTES.removeIf(mote -> !mote.m_107276_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Motes are drawn only after vanilla particles and only while the list still belongs to
        // the client's level.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || current == null || current != Minecraft.m_91087_().f_91073_) {
            return;
        }
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        // Pass 0 uses the runes type for kinds 0, 1, 3, 4, 5 and 7, pass 1 the orb type for ice
        // chunks, and pass 2 the soft translucent type for kinds 6 and 8; each mote is drawn in
        // exactly one pass.
        for (int pass = 0; pass < 3; pass++) {
            RenderType type = pass == 1 ? TCRenderTypes.orb(ICE) : pass == 2
                    ? TCRenderTypes.softTranslucent(ATLAS) : TCRenderTypes.runes(ATLAS);
            VertexConsumer consumer = buffer.m_6299_(type);
            for (Mote mote : MOTES) {
                int layer = mote.kind == 2 ? 1 : mote.kind == 6 || mote.kind == 8 ? 2 : 0;
                if (layer == pass) {
                    mote.render(consumer, event.getCamera(), event.getPartialTick(), event.getPoseStack());
                }
            }
            // Each type's batch is flushed before the next pass takes a buffer.
            buffer.m_109912_(type);
        }
    }

    private static class Mote extends Particle {
        /**
         * 0 frost, 1 trail, 2 ice chunk, 3-5 pech wisps, 6 pech puff,
         * 7 alumentum sparkle, 8 alumentum wisp.
         */
        final int kind;
        /**
         * Base sizes are 2 to 3 for trails and 0.5 to 1 otherwise, then scaled: a kind 6 puff
         * rolling 0.5 gets 0.75 times 3, or 2.25.
         */
        final float size;
        /**
         * Random crop origin within the first three quarters of the ice texture, used only by kind
         * 2.
         */
        final float jitterU;
        final float jitterV;

        Mote(ClientLevel level, Vec3 position, int kind) {
            super(level, position.f_82479_, position.f_82480_, position.f_82481_);
            this.kind = kind;
            this.jitterU = f_107223_.m_188501_() * 0.75F;
            this.jitterV = f_107223_.m_188501_() * 0.75F;
            this.size = (kind == 1 ? 2.0F + f_107223_.m_188501_()
                    : f_107223_.m_188501_() * 0.5F + 0.5F)
                    * (kind == 0 ? 0.8F : (kind >= 3 && kind <= 5) || kind == 8 ? 0.6F
                    : kind == 6 || kind == 7 ? 3.0F : 1.0F);
            // Lifetime in ticks: trails 7 to 11, kinds 0, 6 and 7 fixed at 18, wisps 36 up to
            // about 51, and ice chunks 4 up to 40, since a small roll shrinks the divisor.
            this.f_107225_ = kind == 1 ? 7 + f_107223_.m_188503_(5)
                    : kind == 0 || kind == 6 || kind == 7 ? 18
                    : kind >= 3 ? (int) (36D / (f_107223_.m_188500_() * 0.3D + 0.7D)) : (int) (4D / (f_107223_.m_188500_() * 0.9D + 0.1D));
            this.f_107219_ = kind == 2;
            // Kind 0 motes and the kind 6 and 7 overrides below use f_172258_ 0.908 instead of
            // 0.98.
            this.f_172258_ = kind == 0 ? 0.908F : 0.98F;
            this.f_107226_ = kind == 0 ? 0.005F : kind == 2 ? 1.0F : 0.0F;
            if (kind == 0) {
                this.f_107227_ = 0.8F + f_107223_.m_188501_() * 0.2F;
                this.f_107228_ = 0.8F + f_107223_.m_188501_() * 0.2F;
                this.f_107229_ = 0.8F + f_107223_.m_188501_() * 0.2F;
            }
            if (kind >= 3 && kind <= 5) {
                this.f_107226_ = 0.02F;
                this.f_107227_ = kind == 5 ? 0.75F + f_107223_.m_188501_() * 0.25F : 0.2F;
                this.f_107228_ = kind == 3 ? 0.7F + f_107223_.m_188501_() * 0.3F
                        : kind == 5 ? 0.25F + f_107223_.m_188501_() * 0.25F : 0.2F;
                this.f_107229_ = kind == 4 ? 0.7F + f_107223_.m_188501_() * 0.3F
                        : kind == 5 ? 0.75F + f_107223_.m_188501_() * 0.25F : 0.2F;
            }
            if (kind == 6) {
                this.f_107226_ = 0.1F;
                this.f_172258_ = 0.908F;
                this.f_107227_ = f_107223_.m_188501_() * 0.1F;
                this.f_107228_ = f_107223_.m_188501_() * 0.1F;
                this.f_107229_ = f_107223_.m_188501_() * 0.1F;
            }
            if (kind == 7) {
                this.f_107226_ = 0.0F;
                this.f_172258_ = 0.908F;
                this.f_107227_ = 0.8F + f_107223_.m_188501_() * 0.2F;
                this.f_107228_ = 0.8F + f_107223_.m_188501_() * 0.2F;
                this.f_107229_ = 0.8F + f_107223_.m_188501_() * 0.2F;
            }
            if (kind == 8) {
                this.f_107226_ = 0.02F;
                this.f_107227_ = f_107223_.m_188501_() * 0.1F;
                this.f_107228_ = f_107223_.m_188501_() * 0.1F;
                this.f_107229_ = f_107223_.m_188501_() * 0.1F;
            }
            if (kind == 2) {
                // Ice chunks start with the same velocity as non-frost crumbs and are sized 0.1 by
                // 0.1.
                this.f_107215_ = (f_107223_.m_188501_() - 0.5D) * 4.0D;
                this.f_107216_ = 0.5D;
                this.f_107217_ = (f_107223_.m_188501_() - 0.5D) * 4.0D;
                this.f_107229_ = 0.6F;
                this.f_107228_ = 0.6F;
                this.f_107227_ = 0.6F;
                m_107250_(0.10F, 0.10F);
            }
        }

        /** Moves in a straight line so the mote reaches the target at the end of its life. */
        void aim(Vec3 target) {
            this.f_107219_ = true;
            // Velocity is the remaining distance divided by lifetime, so a 51-tick wisp aimed 1.6
            // blocks away starts at about 0.031 per tick.
            this.f_107215_ = (target.f_82479_ - this.f_107212_) / this.f_107225_;
            this.f_107216_ = (target.f_82480_ - this.f_107213_) / this.f_107225_;
            this.f_107217_ = (target.f_82481_ - this.f_107214_) / this.f_107225_;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer consumer, Camera camera, float partial) {
            // Standalone calls get a fresh pose stack, so only camera-relative placement applies.
            render(consumer, camera, partial, new PoseStack());
        }

        private void render(VertexConsumer consumer, Camera camera, float partial, PoseStack pose) {
            pose.m_85836_();
            Vec3 view = camera.m_90583_();
            // The position is interpolated between the last two ticks and made relative to the
            // camera before facing it.
            pose.m_85837_(Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - view.f_82479_,
                    Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - view.f_82480_,
                    Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - view.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // Sparkles animate along one atlas row, the trail along another;
            // wisps use a fixed cell and ice chunks a random crop.
            boolean sixteenBySix = kind == 0 || kind == 6 || kind == 7;
            boolean wisp = (kind >= 3 && kind <= 5) || kind == 8;
            // Sparkle frames step every 6 ticks through 4 columns: age 13 gives 13/6 = 2, so u =
            // 2/16.
            float u = sixteenBySix ? (this.f_107224_ / 6 % 4) / 16.0F
                    : kind == 1 ? (7 + FireTrailAnimation.frame(this.f_107224_, this.f_107225_)) / 16.0F
                    : wisp ? 0.0F : this.jitterU;
            float v = sixteenBySix ? 0.25F : kind == 1 ? 0.5625F : wisp ? 0.875F : this.jitterV;
            // Cell widths sit just under a quarter for ice, at two sixteenths for wisps and just
            // under one sixteenth otherwise.
            float side = kind == 2 ? 0.24975F : wisp ? 0.125F : 0.0624375F;
            // Sparkles and wisps shrink over their lifetime.
            float half = size * (wisp ? 0.5F : 0.1F)
                    * (sixteenBySix
                        ? (float) (this.f_107225_ - this.f_107224_ + 1) / this.f_107225_
                        : wisp ? (float) (this.f_107225_ - this.f_107224_) / this.f_107225_ : 1.0F);
            // Sparkles and wisps always use light value 240; others sample the level light at
            // their block.
            int light = sixteenBySix || wisp ? 240
                    : LevelRenderer.m_109541_(this.f_107208_, BlockPos.m_274561_(
                            this.f_107212_, this.f_107213_, this.f_107214_));
            ClientFocusEffects.quad(consumer, pose.m_85850_().m_252922_(),
                    half, u, v, u + side, v + side, this.f_107227_,
                    this.f_107228_, this.f_107229_,
                    kind == 1 ? FireTrailAnimation.alpha(this.f_107224_, this.f_107225_)
                            : wisp ? 0.5F : 1.0F, light);
            pose.m_85849_();
        }
    }
}
