/*
 * Keeps one client-side list of custom particles (wisps, spiral sparks and runes) that it ticks
 * and draws by itself. The public spawn methods add to ACTIVE. ACTIVE belongs to the ClientLevel
 * held in current and is emptied whenever that level changes. At MAX_PARTICLES the oldest entry is
 * dropped before a new one is appended. The static handlers are registered through the Forge
 * annotation: tick advances every particle at the end of each client tick and prunes finished
 * ones. render copies the AFTER_PARTICLES pose matrix into VIEW, and each particle then builds its
 * own quad from VIEW.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class EldritchWisps {

    /**
     * One texture sheet shared by all three particle kinds; each kind picks its cell with UV
     * offsets in sixteenths or eighths of the sheet.
     */
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Each spawn path removes index 0, the oldest entry, before appending when the list is full,
     * so ACTIVE never holds more than 4000 entries.
     */
    private static final int MAX_PARTICLES = 4000;
    /**
     * Spawn radius in blocks for create; the larger one applies when Minecraft.m_91405_() returns
     * true. It is compared squared, so 25 becomes a limit of 625.
     */
    private static final int VIEW_DISTANCE = 25;
    private static final int FANCY_VIEW_DISTANCE = 50;

    /**
     * Written by the spawn methods, advanced and pruned by tick, read by render; its contents
     * always belong to the level in current.
     */
    private static final ArrayList<Particle> ACTIVE = new ArrayList<>();
    /**
     * Holds the current stage's pose matrix. render sets it before any particle draws, because
     * each m_5744_ seeds its own PoseStack from it.
     */
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * The level ACTIVE belongs to; every entry point compares it with the client's level and
     * clears the list on a mismatch, so particles never carry across worlds.
     */
    private static ClientLevel current;

    private EldritchWisps() {
    }

    /**
     * Shared spawn path for wisps. It returns null when level is not a ClientLevel, is not
     * mc.f_91073_, or when the viewer is missing or too far away, so callers must null-check.
     * m_20275_ is compared with distance squared: with distance 25, a value of 676 exceeds 625 and
     * the wisp is skipped. Otherwise it trims ACTIVE to the cap, appends the wisp and returns it
     * for further setup.
     */
    private static Wisp create(Level level, double x, double y, double z, float curl, boolean anchored, Entity anchor) {
        if (!(level instanceof ClientLevel client)) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != client) {
            return null;
        }
        if (current != client) {
            ACTIVE.clear();
            current = client;
        }
        Entity viewer = mc.m_91288_();
        int distance = Minecraft.m_91405_() ? FANCY_VIEW_DISTANCE : VIEW_DISTANCE;
        if (viewer == null || viewer.m_20275_(x, y, z) > distance * distance) {
            return null;
        }
        // Evicting first keeps the size at or under MAX_PARTICLES after the append below.
        if (ACTIVE.size() >= MAX_PARTICLES) {
            ACTIVE.remove(0);
        }
        Wisp wisp = new Wisp(client, x, y, z, curl, anchored, anchor);
        ACTIVE.add(wisp);
        return wisp;
    }

    /**
     * One unanchored wisp at scale 0.4 that steers toward the middle of target each tick.
     * setPull(1) gives it a downward change of 0.04 per tick before steering.
     */
    public static void homing(Level level, double x, double y, double z, Entity target) {
        Wisp wisp = create(level, x, y, z, 0.4f, false, target);
        if (wisp != null) {
            wisp.setPull(1f);
        }
    }

    /**
     * Places the wisp at 0.22 times anchor.m_20206_() above anchor.m_20186_().
     */
    public static void shroud(Entity anchor) {
        shroud(anchor, 0.22D);
    }

    /**
     * x and z get a random offset within ±0.2, computed once, so every wisp from one call shares
     * the same position. The count comes from the options value: 2 for ALL, 1 for DECREASED, 0 for
     * MINIMAL. anchored=true reaches Wisp as its shroud flag.
     */
    public static void shroud(Entity anchor, double height) {
        Level level = anchor.m_9236_();
        double x = anchor.m_20185_() + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2f;
        double z = anchor.m_20189_() + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2f;
        int count = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 2;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        for (int i = 0; i < count; i++) {
            create(level, x, anchor.m_20186_() + height * anchor.m_20206_(), z, 0.4f, true, anchor);
        }
    }

    /**
     * Up to 30 wisps at scale 0.3, each offset within ±0.3 per axis. scatter launches each wisp
     * outward along its own offset: an x offset of 0.3 gives an x speed of 2.1 divided by that
     * wisp's lifetime.
     */
    public static void impact(Entity anchor) {
        Level level = anchor.m_9236_();
        for (int i = 0; i < 30; i++) {
            float dx = (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3f;
            float dy = (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3f;
            float dz = (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3f;
            Wisp wisp = create(level, anchor.m_20185_() + dx, anchor.m_20186_() + dy, anchor.m_20189_() + dz, 0.3f, false, null);
            if (wisp != null) {
                wisp.scatter(dx, dy, dz);
            }
        }
    }

    /**
     * Adds 33 sparks in one call and skips create's view-distance check. The radius grows as
     * remaining falls. With anchor.m_20206_() of 1.8 and remaining 75, it is 1.8 * 75 / 150 = 0.9,
     * raised to the minimum of 1. A remaining of 150 or more always yields 1. Each spark gets a
     * random start angle of 0 to 359 degrees.
     */
    public static void spawnSpiral(Entity anchor, int remaining) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(anchor.m_9236_() instanceof ClientLevel client) || mc.f_91073_ != client) {
            return;
        }
        if (current != client) {
            ACTIVE.clear();
            current = client;
        }
        float radius = Math.max(1f, anchor.m_20206_() * (150 - remaining) / 150f);
        for (int i = 0; i < 33; i++) {
            // The cap is checked once per spark, so on a full list each of the 33 additions evicts
            // one old entry.
            if (ACTIVE.size() >= MAX_PARTICLES) {
                ACTIVE.remove(0);
            }
            ACTIVE.add(new Spiral(client, anchor.m_20185_(), anchor.m_20191_().f_82289_ + radius / 2, anchor.m_20189_(),
                radius, client.f_46441_.m_188503_(360), Mth.m_14107_(anchor.m_20191_().f_82289_) - 1));
        }
    }

    /**
     * Rune with a gravity of zero, so it stays where it spawned.
     */
    public static void rune(Level level, double x, double y, double z, float r, float g, float b, int lifetime) {
        rune(level, x, y, z, r, g, b, lifetime, 0);
    }

    /**
     * Unlike create there is no view-distance check. The rune is tinted r, g, b and lives lifetime
     * * 3 ticks.
     */
    public static void rune(Level level, double x, double y, double z, float r, float g, float b, int lifetime, float gravity) {
        if (!(level instanceof ClientLevel client)) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != client) {
            return;
        }
        if (current != client) {
            ACTIVE.clear();
            current = client;
        }
        if (ACTIVE.size() >= MAX_PARTICLES) {
            ACTIVE.remove(0);
        }
        ACTIVE.add(new Rune(client, x, y, z, r, g, b, lifetime, gravity));
    }

    /**
     * At END only, it first syncs current with the client's level, clearing the list on any
     * change, including a switch to null when leaving a world. Updates are then skipped while
     * m_91104_() returns true. Each particle's m_5989_ runs before pruning, so a particle that
     * ends in this tick is removed before it is drawn again.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (current != mc.f_91073_) {
            ACTIVE.clear();
            current = mc.f_91073_;
        }
        if (current == null || mc.m_91104_()) {
            return;
        }
        ACTIVE.forEach(Particle::m_5989_);
        ACTIVE.removeIf(particle -> !particle.m_107276_());
    }

    /**
     * Runes use the runes type and every other particle uses sharpTranslucent. Each particle
     * fetches its type's consumer from the shared buffer source, and m_109912_ is called for both
     * types after the loop.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) {
            return;
        }
        VIEW.set(event.getPoseStack().m_85850_().m_252922_());
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType glow = TCRenderTypes.sharpTranslucent(ATLAS);
        for (Particle particle : ACTIVE) {
            RenderType type = particle instanceof Rune ? TCRenderTypes.runes(ATLAS) : glow;
            particle.m_5744_(buffers.m_6299_(type), event.getCamera(), event.getPartialTick());
        }
        buffers.m_109912_(glow);
        buffers.m_109912_(TCRenderTypes.runes(ATLAS));
    }

    /**
     * The shroud flag chooses the behaviour. Shroud wisps drift down slowly, follow their anchor's
     * m_20184_ and keep their size while fading. The others fall by 0.04 * f_107226_, may steer
     * toward a target and shrink with age.
     */
    private static class Wisp extends Particle {
        /**
         * Steering goal for a homing wisp, movement source for a shroud wisp, or null for impact
         * wisps.
         */
        private final Entity target;
        private final boolean shroud;
        private final float size;

        /**
         * f_107226_ scales the per-tick downward change in m_5989_.
         */
        void setPull(float value) {
            f_107226_ = value;
        }

        /**
         * Dividing by the lifetime makes shorter-lived wisps fly faster. A pull of 0.02 leaves a
         * fall of only 0.0008 per tick.
         */
        void scatter(float dx, float dy, float dz) {
            f_107215_ = dx * 7.0F / f_107225_;
            f_107216_ = dy * 7.0F / f_107225_;
            f_107217_ = dz * 7.0F / f_107225_;
            f_107226_ = 0.02f;
        }

        Wisp(ClientLevel level, double x, double y, double z, float scale, boolean shroud, Entity target) {
            super(level, x, y, z);
            this.target = target;
            this.shroud = shroud;
            // Size lies in [1, 2) times scale: a draw in [0, 1) maps to [0.5, 1), then doubles.
            size = (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f * scale;
            // The divisor lies in [0.7, 1.0). Non-shroud wisps last 36 to 51 ticks, and a draw of
            // 0.5 gives 36 / 0.85 = 42. Shroud wisps last 40 to 57 ticks.
            f_107225_ = (int) ((shroud ? 40 : 36) / (f_107223_.m_188500_() * 0.3 + 0.7));
            // Each colour channel is a small random value up to 0.05 for shroud wisps or 0.1 for
            // the others.
            float tint = shroud ? 0.05f : 0.1f;
            f_107227_ = f_107223_.m_188501_() * tint;
            f_107228_ = f_107223_.m_188501_() * tint;
            f_107229_ = f_107223_.m_188501_() * tint;
            m_107250_(shroud ? 0.01f : 0.1f, shroud ? 0.01f : 0.1f);
            // Shroud wisps start with a gaussian horizontal spread times 0.03 and a steady
            // downward speed of 0.05.
            if (shroud) {
                f_107215_ = f_107223_.m_188583_() * 0.03;
                f_107217_ = f_107223_.m_188583_() * 0.03;
                f_107216_ = -0.05;
            }
        }

        @Override
        public void m_5989_() {
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            if (!shroud && f_107224_++ >= f_107225_) {
                m_107274_();
            }
            // While f_107218_ is false, the anchor's x and z from m_20184_ are added to the
            // position, carrying the wisp along with a moving anchor.
            if (shroud && target != null && !f_107218_) {
                Vec3 drift = target.m_20184_();
                m_107264_(f_107212_ + drift.f_82479_, f_107213_, f_107214_ + drift.f_82481_);
            }
            if (!shroud) {
                f_107216_ -= 0.04 * f_107226_;
            }
            escapeSolid();
            m_6257_(f_107215_, f_107216_, f_107217_);
            if (!shroud && target != null) {
                // steer towards the middle of the target
                Vec3 pull = new Vec3(target.m_20185_() - f_107212_, target.m_20186_() + target.m_20206_() / 2f - f_107213_, target.m_20189_() - f_107214_);
                // The length guard avoids normalising a zero vector when the wisp sits at the
                // target's centre.
                Vec3 direction = pull.m_82556_() > 1.0e-12 ? pull.m_82541_().m_82490_(0.2D) : Vec3.f_82478_;
                // Velocity keeps 98.5% of itself plus a 0.2 step toward the target, clamped per
                // axis: 0.15 * 0.985 + 0.2 = 0.35 clamps to 0.2.
                f_107215_ = Mth.m_14036_((float) (f_107215_ * 0.985 + direction.f_82479_), -0.2f, 0.2f);
                f_107216_ = Mth.m_14036_((float) (f_107216_ * 0.985 + direction.f_82480_), -0.2f, 0.2f);
                f_107217_ = Mth.m_14036_((float) (f_107217_ * 0.985 + direction.f_82481_), -0.2f, 0.2f);
            } else {
                f_107215_ *= 0.98F;
                f_107216_ *= 0.98F;
                f_107217_ *= 0.98F;
                // Extra horizontal friction while f_107218_ is set, on top of the 0.98 damping:
                // 0.85 for shroud wisps, 0.7 otherwise.
                if (f_107218_) {
                    f_107215_ *= shroud ? 0.85f : 0.7f;
                    f_107217_ *= shroud ? 0.85f : 0.7f;
                }
            }
            if (shroud && f_107224_++ >= f_107225_) {
                m_107274_();
            }
        }

        // When stuck inside a full block, push out through the nearest open face.
        private void escapeSolid() {
            BlockPos pos = BlockPos.m_274561_(f_107212_, f_107213_, f_107214_);
            // Acts only when the block at the wisp passes m_60804_ and m_46855_ on the particle's
            // box returns false. Each non-solid neighbour is scored by the wisp's distance to that
            // face. At y = pos + 0.3, UP scores 0.7 and DOWN scores 0.3, so DOWN wins. On ties the
            // earlier direction in the array order is kept.
            if (f_107208_.m_8055_(pos).m_60804_(f_107208_, pos) && !f_107208_.m_46855_(m_107277_())) {
                Direction exit = null;
                double best = Double.MAX_VALUE;
                for (Direction direction : new Direction[]{Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
                    BlockPos next = pos.m_121945_(direction);
                    if (f_107208_.m_8055_(next).m_60804_(f_107208_, next)) {
                        continue;
                    }
                    double depth = switch (direction.m_122434_()) {
                        case X -> f_107212_ - pos.m_123341_();
                        case Y -> f_107213_ - pos.m_123342_();
                        case Z -> f_107214_ - pos.m_123343_();
                    };
                    if (direction.m_122421_() == Direction.AxisDirection.POSITIVE) {
                        depth = 1.0 - depth;
                    }
                    if (depth < best) {
                        best = depth;
                        exit = direction;
                    }
                }
                float speed = f_107223_.m_188501_() * 0.05f + 0.025f;
                float sideways = (f_107223_.m_188501_() - f_107223_.m_188501_()) * 0.1f;
                // When every neighbour is solid, exit stays null and velocity is left as it was.
                if (exit == null) {
                    return;
                }
                // On the exit axis, velocity becomes the direction's component times speed,
                // between 0.025 and 0.075. Both other axes get the same random value within ±0.1.
                f_107215_ = exit.m_122434_() == Direction.Axis.X ? exit.m_122429_() * speed : sideways;
                f_107216_ = exit.m_122434_() == Direction.Axis.Y ? exit.m_122430_() * speed : sideways;
                f_107217_ = exit.m_122434_() == Direction.Axis.Z ? exit.m_122431_() * speed : sideways;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
            PoseStack pose = new PoseStack();
            pose.m_85850_().m_252922_().set(VIEW);
            Vec3 at = camera.m_90583_();
            pose.m_85837_(Mth.m_14139_(partial, f_107209_, f_107212_) - at.f_82479_, Mth.m_14139_(partial, f_107210_, f_107213_) - at.f_82480_, Mth.m_14139_(partial, f_107211_, f_107214_) - at.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // fade runs from 1 to 0 with age. Non-shroud wisps shrink with it, and shroud wisps
            // use it only in alpha.
            float fade = 1f - (float) f_107224_ / f_107225_;
            float half = 0.5f * size * (shroud ? 1f : fade);
            Entity viewer = Minecraft.m_91087_().m_91288_();
            // Alpha factor falls linearly with squared distance to the viewer and reaches 0 at
            // 1024. A squared distance of 256 leaves 0.75.
            float near = viewer == null ? 0f : (float) (1.0 - Math.min(1024.0, viewer.m_20275_(f_107212_, f_107213_, f_107214_)) / 1024.0);
            // Shroud wisps cycle through 13 sixteenth-wide cells by age. Other wisps use one
            // eighth-wide cell at u 0, v 0.875.
            float u = shroud ? (f_107224_ % 13) / 16f : 0f;
            float v = shroud ? 0.1875f : 0.875f;
            float span = shroud ? 0.0624375f : 0.125f;
            ClientFocusEffects.quad(buffer, pose.m_85850_().m_252922_(), half, u + span, v, u, v + span, f_107227_, f_107228_, f_107229_,
                shroud ? 0.2f * fade * near : 0.5f, 240);
        }
    }

    /**
     * Spark that orbits a fixed centre. Its position is computed only while drawing; m_5989_ just
     * ages it and sets f_107230_.
     */
    private static class Spiral extends Particle {
        private final float radius;
        private final float size;
        private final int start;
        private final int floor;

        Spiral(ClientLevel level, double x, double y, double z, float radius, int start, int floor) {
            super(level, x, y, z);
            this.radius = radius;
            this.start = start;
            this.floor = floor;
            // Lifetime of 20 to 29 ticks.
            f_107225_ = 20 + level.f_46441_.m_188503_(10);
            size = (f_107223_.m_188501_() * 0.5f + 0.5f) * 2f;
            f_107227_ = 0.8f / 6f;
            f_107228_ = 0.4f / 6f;
            f_107229_ = 0.18431373f;
            m_107250_(0.01f, 0.01f);
        }

        @Override
        public void m_5989_() {
            // Falls from 1 to 0 over the lifetime and scales alpha by 0.66 in m_5744_.
            f_107230_ = (float) (f_107225_ - f_107224_) / f_107225_;
            if (f_107224_++ >= f_107225_) {
                m_107274_();
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
            // two turns around the anchor while sweeping from top to bottom, kept above the floor
            double phase = (f_107224_ + partial) / f_107225_;
            // phase runs from 0 to 1, including partial ticks. The angle sweeps 720 degrees from
            // start while tilt goes from 90 to -90 degrees. At phase 0.5 the tilt is 0, so the
            // spark is at the centre's height and a full radius out horizontally. The y value is
            // clamped to floor + 0.1.
            double angle = Math.toRadians(start + 720.0 * phase);
            double tilt = Math.toRadians(90.0 - 180.0 * phase);
            Vec3 at = camera.m_90583_();
            PoseStack pose = new PoseStack();
            pose.m_85850_().m_252922_().set(VIEW);
            pose.m_85837_(
                f_107212_ - Math.sin(angle) * Math.cos(tilt) * radius - at.f_82479_,
                Math.max(f_107213_ - Math.sin(tilt) * radius, floor + 0.1) - at.f_82480_,
                f_107214_ + Math.cos(angle) * Math.cos(tilt) * radius - at.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // frame runs from 1 to 5 over the lifetime. Because it stays below 16, v is always 0
            // and u steps through sixteenths.
            int frame = (int) (1f + (float) f_107224_ / f_107225_ * 4f);
            float u = frame % 16 / 16f;
            float v = frame / 16 / 16f;
            ClientFocusEffects.quad(buffer, pose.m_85850_().m_252922_(), 0.15f * size, u + 0.0624375f, v, u, v + 0.0624375f,
                f_107227_, f_107228_, f_107229_, 0.66f * f_107230_, m_6355_(partial));
        }
    }

    /**
     * Glyph whose velocity starts at zero, so only gravity moves it.
     */
    private static class Rune extends Particle {
        final float rotation;
        final float size;
        final float u;
        final double offsetX;
        final double offsetY;

        Rune(ClientLevel level, double x, double y, double z, float r, float g, float b, int lifetime, float gravity) {
            super(level, x, y, z);
            f_107225_ = lifetime * 3;
            // A red of zero becomes 1, so a call with r = 0 draws with full red.
            f_107227_ = r == 0 ? 1f : r;
            f_107228_ = g;
            f_107229_ = b;
            f_107226_ = gravity;
            f_107217_ = 0;
            f_107216_ = 0;
            f_107215_ = 0;
            // Each rune gets one of four quarter-turn rotations and one of 16 texture columns, a
            // random offset, and a size near 1 with a gaussian spread of 0.1.
            rotation = f_107223_.m_188503_(4) * 90;
            u = f_107223_.m_188503_(16) / 16f;
            offsetX = f_107223_.m_188501_() * 0.2;
            offsetY = -0.3 + f_107223_.m_188501_() * 0.6;
            size = (float) (1 + f_107223_.m_188583_() * 0.1);
            f_107230_ = 0;
            m_107250_(0.01f, 0.01f);
        }

        @Override
        public void m_5989_() {
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            // Alpha rises over the first fifth of the lifetime, then follows the remaining
            // fraction. With lifetime 60: age 6 gives 0.5, age 12 gives 1, age 13 gives 47/60 ≈
            // 0.78, and age 30 gives 0.5.
            f_107230_ = f_107224_ <= f_107225_ / 5f ? f_107224_ / (f_107225_ / 5f) : (float) (f_107225_ - f_107224_) / f_107225_;
            if (f_107224_++ >= f_107225_) {
                m_107274_();
            }
            // Velocity is added straight to the position rather than through m_6257_ as Wisp does.
            f_107216_ -= 0.04 * f_107226_;
            f_107212_ += f_107215_;
            f_107213_ += f_107216_;
            f_107214_ += f_107217_;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
            PoseStack pose = new PoseStack();
            pose.m_85850_().m_252922_().set(VIEW);
            Vec3 at = camera.m_90583_();
            pose.m_85837_(Mth.m_14139_(partial, f_107209_, f_107212_) - at.f_82479_, Mth.m_14139_(partial, f_107210_, f_107213_) - at.f_82480_, Mth.m_14139_(partial, f_107211_, f_107214_) - at.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(rotation));
            pose.m_252781_(Axis.f_252403_.m_252977_(90));
            pose.m_85837_(offsetX, offsetY, -0.51);
            float half = 0.15f * size;
            float[][] vertices = {
                {-half, half, u + 0.0624375f, 0.4374375f},
                {half, half, u + 0.0624375f, 0.375f},
                {half, -half, u, 0.375f},
                {-half, -half, u, 0.4374375f}
            };
            for (float[] vertex : vertices) {
                buffer.m_252986_(pose.m_85850_().m_252922_(), vertex[0], vertex[1], 0)
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_ / 2f)
                    .m_7421_(vertex[2], vertex[3])
                    .m_85969_(240)
                    .m_5752_();
            }
        }
    }
}
