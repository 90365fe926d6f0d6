/*
 * Keeps a client-side pool of fly particles that circle taint entities, separate from the vanilla
 * particle engine. Entity code calls maintain, maintainHive or maintainSwarm over and over. Each
 * call adds at most one fly for that entity, until its live count reaches the requested number,
 * and never past 4096 flies in total. The client tick event moves and prunes every fly, and the
 * render event draws them all in one batch after vanilla particles. FLIES, BUZZES and current are
 * shared static state, reset when the client level changes or on logout, so flies never outlive
 * the level they were spawned in.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.TCSounds;
import vellenix.content.TaintHiveEntity;
import vellenix.content.TaintSporeEntity;
import vellenix.content.TaintSwarmEntity;

// Client-side flies swarming around taint spores, hives and swarms
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class TaintSporeParticles {

    /**
     * One shared sheet; each fly samples a single 1/16-wide cell from its fifth row (v from 0.25).
     */
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    /**
     * Flat list of every fly for every target, so per-entity counts are linear scans over it.
     */
    private static final List<Fly> FLIES = new ArrayList<>();
    /**
     * System.nanoTime expiry stamps of recent buzzes; the list's size limits how many buzzes may
     * start.
     */
    private static final List<Long> BUZZES = new ArrayList<>();

    // Invalidates the particle list when the client switches world
    private static ClientLevel current;

    private TaintSporeParticles() { }

    /**
     * Integer division: a spore size below 3 asks for no flies, and size 7 asks for 2.
     */
    public static void maintain(TaintSporeEntity e) {
        maintain(e, e.sporeSize() / 3, 0.1f, 10.0f, 0.0f);
    }

    /**
     * The count shrinks as the spawn counter rises: counter 0 gives 20, 250 gives 10, and 476 or
     * more gives zero or less, which adds nothing.
     */
    public static void maintainHive(TaintHiveEntity e) {
        maintain(e, (500 - e.spawnCounter()) / 25, 0.1f, 10.0f, 0.0f);
    }

    /**
     * Math.max lifts the setting-based count to at least 10, so MINIMAL gives 10, DECREASED 12 and
     * ALL 25. Swarm flies also move faster, turn harder and feel gravity.
     */
    public static void maintainSwarm(TaintSwarmEntity e) {
        var qty = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 25;
            case DECREASED -> 12;
            case MINIMAL -> 0;
        };
        maintain(e, Math.max(qty, 10), 0.22f, 15.0f, 0.08f);
    }

    /**
     * Drops every fly bound to e at once, skipping the 50-tick fade that a dead or removed target
     * otherwise gets.
     */
    public static void clear(LivingEntity e) {
        FLIES.removeIf(f -> f.target == e);
    }

    /**
     * Adds at most one fly per call, so a target fills up over successive calls; it does nothing
     * for an entity whose level is not a ClientLevel. A level change since the last call first
     * discards all flies and buzz stamps, so flies from the old level are never counted.
     */
    private static void maintain(LivingEntity e, int qty, float speed, float turn, float grav) {
        if (!(e.m_9236_() instanceof ClientLevel level)) return;

        if (current != level) {
            FLIES.clear();
            BUZZES.clear();
            current = level;
        }

        // Only this entity's live flies count toward qty, but the 4096 cap counts the whole list,
        // including dead flies that the tick has not yet pruned.
        if (FLIES.stream().filter(f -> f.target == e && f.m_107276_()).count() < qty
                && FLIES.size() < 4096)
        {
            // A fly spawned beyond the distance limit removes itself in its constructor; it still
            // enters the list, is not counted as live, and is pruned on the next tick.
            FLIES.add(new Fly(level, e, speed, turn, grav));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ev) {
        // Runs once per tick, in the START phase only.
        if (ev.phase != TickEvent.Phase.START) return;

        // When the level has changed or is gone, everything is wiped and current is cleared; the
        // next maintain call in the new level sets it again.
        if (Minecraft.m_91087_().f_91073_ != current) {
            FLIES.clear();
            BUZZES.clear();
            current = null;
            return;
        }
        if (Minecraft.m_91087_().m_91104_()) return;

        // Advances every fly, then prunes the ones that removed themselves during this pass or
        // during construction.
        FLIES.forEach(Fly::m_5989_);
        FLIES.removeIf(f -> !f.m_107276_());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut ev) {
        FLIES.clear();
        BUZZES.clear();
        current = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent ev) {
        if (ev.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (current == null) return;

        // All flies go into one buffer of the soft-translucent type, and m_109912_ is called for
        // that type right after, so their batch is ended here.
        var buf = Minecraft.m_91087_().m_91269_().m_110104_();

        var type = TCRenderTypes.softTranslucent(ATLAS);
        var source = buf.m_6299_(type);
        FLIES.forEach(f -> f.renderWorld(ev.getPoseStack(), source, ev.getCamera(), ev.getPartialTick()));

        buf.m_109912_(type);
    }

    /**
     * A fly that steers toward its target each tick, pushes itself out of blocks, fades over 50
     * ticks once the target dies, and now and then plays a buzz. The enclosing class ticks and
     * draws it.
     */
    private static class Fly extends Particle {

        final LivingEntity target;

        final float speed;
        final float turnSpeed;
        final float gravity;

        /**
         * Random per-fly scale factor in [1, 1.5).
         */
        final float size;

        /**
         * Ticks spent fading since the target died or was removed. Alpha is (50 - dying) / 50, and
         * the fly is removed once this exceeds 50.
         */
        int dying;
        /**
         * Heading in degrees; each tick it moves toward the target by a bounded step.
         */
        float yaw;
        float pitch;

        /**
         * Spawns within ±2 blocks of the target on each axis, with a small random velocity. The
         * fly removes itself at once if the local player is farther than 32 blocks (FAST graphics)
         * or 64 blocks (otherwise); the check compares squared distances.
         */
        Fly(ClientLevel level, LivingEntity target, float speed, float turnSpeed, float gravity) {
            super(level,
                    target.m_20185_() + jitter(level, 2.0f), target.m_20186_() + jitter(level, 2.0f),
                    target.m_20189_() + jitter(level, 2.0f));

            this.target = target;

            this.speed = speed;
            this.turnSpeed = turnSpeed;
            this.gravity = gravity;

            this.size = 1.0f + this.f_107223_.m_188501_() * 0.5f;

            // The first and third colour channels fall in [0.8, 1.0] and the second in [0, 0.4).
            this.f_107227_ = 0.8f + level.f_46441_.m_188501_() * 0.2f;
            this.f_107228_ = level.f_46441_.m_188501_() * 0.4f;
            this.f_107229_ = 1.0f - level.f_46441_.m_188501_() * 0.2f;

            this.f_107215_ = jitter(level, 0.2f);
            this.f_107216_ = jitter(level, 0.2f);
            this.f_107217_ = jitter(level, 0.2f);

            this.f_107219_ = true;

            var player = Minecraft.m_91087_().m_91288_();
            var maxDist = Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST
                    ? 32.0 : 64.0;
            if (player != null && player.m_20275_(this.f_107212_, this.f_107213_, this.f_107214_) > maxDist * maxDist) {
                this.m_107274_();
            }
        }

        /**
         * The difference of two uniform floats lies in (-scale, scale) and clusters around zero.
         */
        private static float jitter(ClientLevel l, float scale) {
            return (l.f_46441_.m_188501_() - l.f_46441_.m_188501_()) * scale;
        }

        /**
         * Per-tick update. It saves the previous position, applies gravity, handles fading,
         * escapes blocks and moves, then damps the velocity. While the target is alive, it then
         * re-aims and replaces the velocity.
         */
        @Override
        public void m_5989_() {
            // The previous position is stored before the move so renderWorld can interpolate with
            // the partial tick.
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            f_107224_++;

            // A dying fly gains upward velocity of half its gravity each tick instead of falling;
            // spore and hive flies have zero gravity, so they are unaffected.
            var toDie = target.m_213877_() || target.f_20919_ > 0;
            this.f_107216_ += toDie ? -gravity / 2 : gravity;

            // The fade counter advances only while the target is dying, and the fly is removed
            // when dying reaches 51, before it moves.
            if (toDie && ++dying > 50) {
                m_107274_();
                return;
            }

            // Escape runs before the move, so a fly inside a block moves outward during this same
            // step.
            escape();
            m_6257_(f_107215_, f_107216_, f_107217_);

            // While the target is alive the velocity is replaced below, so this damping only
            // shapes the drift of a fading fly.
            var air = 0.985;
            f_107215_ *= air;
            f_107216_ *= air;
            f_107217_ *= air;

            if (!toDie) {
                var x = target.m_20185_() - this.f_107212_;
                var z = target.m_20189_() - this.f_107214_;
                var y = target.m_20191_().m_82399_().f_82480_ - m_107277_().m_82399_().f_82480_;

                // Head towards the target unless already close to it or it was just hurt
                var followEffect = target.m_20275_(this.f_107212_, this.f_107213_, this.f_107214_) > target.m_20205_()
                        && target.f_20916_ <= 0;
                // Step per tick is turnSpeed/2 plus nextInt(turnSpeed/2): 5 to 9 degrees for 10,
                // and 7.5 to 13.5 for 15.
                var deltaYaw = turnSpeed / 2 + f_107223_.m_188503_((int) (turnSpeed / 2));
                var deltaPitch = turnSpeed / 2 + f_107223_.m_188503_((int) (turnSpeed / 2));

                var dist = Math.sqrt(x * x + z * z);

                // With a negative max, the two clamps in turn always leave diff at -max, so when
                // not following the heading advances by the full step each tick whatever the
                // target angle, and the fly circles.
                yaw = turn(yaw, (float) Math.toDegrees(Math.atan2(z, x)) - 90, followEffect ? deltaYaw : -deltaYaw);
                pitch = turn(pitch, (float) -Math.toDegrees(Math.atan2(y, dist)), followEffect ? deltaPitch : -deltaPitch);

                // Same convention as the yaw above: a target straight along +z gives yaw 0 and dir
                // (0, 0, 1), and a target above gives negative pitch and a positive y component.
                var dir = new Vec3(
                        -Mth.m_14031_(yaw * 0.017453292f) * Mth.m_14089_(pitch * 0.017453292f),
                        -Mth.m_14031_(pitch * 0.017453292f),
                        Mth.m_14089_(yaw * 0.017453292f) * Mth.m_14089_(pitch * 0.017453292f)
                ).m_82541_();
                // Velocity is rebuilt each tick from the heading plus per-axis noise, then scaled
                // by speed, so no momentum carries into the next tick.
                f_107215_ = (dir.f_82479_ + scatter()) * speed;
                f_107216_ = (dir.f_82480_ + scatter()) * speed;
                f_107217_ = (dir.f_82481_ + scatter()) * speed;
            }

            // Limit to 3 buzz sounds at a time
            if (BUZZES.size() < 3 && f_107223_.m_188503_(50) == 0) {
                // Reached on a 1-in-50 chance per tick, and plays only if the nearest-player
                // lookup with range 8 finds someone.
                var player = f_107208_.m_45924_(this.f_107212_, this.f_107213_, this.f_107214_, 8, false);
                if (player != null) {
                    f_107208_.m_7785_(this.f_107212_, this.f_107213_, this.f_107214_, TCSounds.FLY.get(), SoundSource.MASTER,
                            0.03f, 0.5f + f_107223_.m_188501_() * 0.4f, false);
                    // 1.5 ms in nanoseconds
                    BUZZES.add(System.nanoTime() + 1500000);
                }
            }
            // Expiry is checked only while the list is full, and at most one entry leaves per fly
            // tick.
            if (BUZZES.size() >= 3 && BUZZES.get(0) < System.nanoTime()) {
                BUZZES.remove(0);
            }
        }

        /**
         * A Gaussian sample with a random sign, scaled by 0.0075 * 15 = 0.1125.
         */
        private double scatter() {
            return f_107223_.m_188583_() * (f_107223_.m_188499_() ? -1 : 1)
                    * 0.0075f * 15;
        }

        /**
         * Moves initial toward target by at most max, using the wrapped difference so it turns the
         * short way. For example, initial 170 and target -170 give a difference of 20, which is
         * then clamped to max.
         */
        private static float turn(float initial, float target, float max) {
            var diff = Mth.m_14177_(target - initial);
            if (diff > max) diff = max;
            if (diff < -max) diff = -max;
            return initial + diff;
        }

        /**
         * Pushes only when the state fails m_60795_, the block is not taint fibres, and the
         * level's m_46855_ test on the fly's box returns false.
         */
        private void escape() {
            var bPos = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
            var state = f_107208_.m_8055_(bPos);
            if (!state.m_60795_() && !ResourceLocation.parse("thaumcraft:taint_fibres").equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))
                    && !f_107208_.m_46855_(m_107277_())) {
                // Push out through the open neighbouring side nearest to the particle
                double nearest = 9999;
                Direction closest = null;
                // Neighbours that pass m_60796_ are skipped. Of the rest, the side whose face is
                // nearest wins, with ties going to the earlier side in this order. For example, x
                // 0.2 into the block gives WEST 0.2 and EAST 0.8.
                for (var d : List.of(Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH)) {
                    var offset = bPos.m_121945_(d);
                    var block = f_107208_.m_8055_(offset);
                    if (block.m_60796_(f_107208_, offset)) continue;
                    var distToAxis = switch (d.m_122434_()) {
                        case X -> this.f_107212_ - bPos.m_123341_();
                        case Y -> this.f_107213_ - bPos.m_123342_();
                        case Z -> this.f_107214_ - bPos.m_123343_();
                    };
                    var dist = d.m_122421_() == Direction.AxisDirection.NEGATIVE
                            ? distToAxis : 1 - distToAxis;
                    if (dist < nearest) {
                        nearest = dist;
                        closest = d;
                    }
                }
                // Outward speed is 0.025 to 0.075 along the chosen axis, with a random sideways
                // drift in (-0.1, 0.1) on the other two.
                var vel = f_107223_.m_188501_() * 0.05f + 0.025f;
                var sVel = (f_107223_.m_188501_() - f_107223_.m_188501_()) * 0.1f;
                // If all six neighbours are skipped, the fly keeps its current velocity.
                if (closest == null) return;
                f_107215_ = closest.m_122429_() != 0 ? vel * closest.m_122429_() : sVel;
                f_107216_ = closest.m_122430_() != 0 ? vel * closest.m_122430_() : sVel;
                f_107217_ = closest.m_122431_() != 0 ? vel * closest.m_122431_() : sVel;
            }
        }

        /**
         * Delegates to renderWorld with a fresh pose stack.
         */
        @Override
        public void m_5744_(VertexConsumer vertex, Camera cam, float t) {
            renderWorld(new PoseStack(), vertex, cam, t);
        }

        /**
         * Places the quad at the position interpolated by t between the previous and current tick,
         * relative to the camera, and turns it toward the camera.
         */
        private void renderWorld(PoseStack pose, VertexConsumer vertex, Camera cam, float t) {
            pose.m_85836_();

            var projPos = cam.m_90583_();
            pose.m_85837_(
                    Mth.m_14139_(t, this.f_107209_, this.f_107212_) - projPos.f_82479_,
                    Mth.m_14139_(t, this.f_107210_, this.f_107213_) - projPos.f_82480_,
                    Mth.m_14139_(t, this.f_107211_, this.f_107214_) - projPos.f_82481_
            );

            pose.m_252781_(cam.m_253121_());

            // The frame cycles through columns 7 to 14, one per tick; u2 and v2 stop just short of
            // the cell's edge.
            var index = 7 + f_107224_ % 8;
            var u1 = index / 16.0f;
            var u2 = u1 + 0.0624375f;
            var v1 = 4 / 16.0f;
            var v2 = 0.3124375f;

            // Base scale is 0.1 to 0.15, pulsing ±25% on a sine of age / 3.
            var scale = 0.1f * size * (1.0f + 0.25f * Mth.m_14031_(f_107224_ / 3.0f));
            // While the target's f_20916_ is positive, the second and third colour channels are
            // halved; alpha falls linearly to 0 at dying 50.
            var activeColor = target.f_20916_ > 0 ? 0.5f : 1.0f;
            ClientFocusEffects.quad(vertex, pose.m_85850_().m_252922_(), scale, u1, v1, u2, v2,
                    f_107227_, f_107228_ * activeColor, f_107229_ * activeColor, (50 - dying) / 50.0f,
                    240);
            pose.m_85849_();
        }

        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }
    }
}
