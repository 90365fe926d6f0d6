/*
 * Keeps a client-side list of coloured wisps spawned around plants and primal orb entities,
 * advances them on each client tick and draws them after the particle stage. The list belongs to
 * the one ClientLevel held in current: spawning in another level, a tick where the game's level
 * differs, or logging out empties it. Spawners build a Wisp, which zeroes its own tick budget when
 * too far from the camera, and add keeps only visible ones, up to 4096. Rendering runs two passes,
 * normal hues first and dark colour-5 wisps second, each with its own render type.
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class PrimalOrbEffects {
    /**
     * Holds at most 4096 wisps (see add), all made while the level in current was bound.
     */
    private static final List<Wisp> WISPS = new ArrayList<>();
    private static final ResourceLocation ATLAS =
            ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Level the stored wisps belong to; null after logout or once tick sees the game switch level.
     * Wisp constructors and jitter read it, so it must be set before any Wisp is built.
     */
    private static ClientLevel current;

    private PrimalOrbEffects() {
    }

    /**
     * Returns false for entities not in a ClientLevel, so such callers spawn nothing; when the
     * entity's level differs from current, it drops the old wisps and adopts the new level before
     * any Wisp is made.
     */
    private static boolean prepare(Entity source) {
        if (!(source.m_9236_() instanceof ClientLevel level)) {
            return false;
        }
        if (current != level) {
            WISPS.clear();
            current = level;
        }
        return true;
    }

    /**
     * Each axis is spread times the difference of two draws from the level's random source, which
     * centres the offsets on zero.
     */
    private static Vec3 jitter(float spread) {
        RandomSource r = current.f_46441_;
        return new Vec3((r.m_188501_() - r.m_188501_()) * spread,
                (r.m_188501_() - r.m_188501_()) * spread,
                (r.m_188501_() - r.m_188501_()) * spread);
    }

    /**
     * Drops wisps whose constructor zeroed their tick budget for being out of range, and ignores
     * new ones once 4096 are stored.
     */
    private static void add(Wisp wisp) {
        if (WISPS.size() < 4096 && wisp.visible()) {
            WISPS.add(wisp);
        }
    }

    /**
     * Shrinking wisps scale linearly down over their life in renderWorld instead of growing and
     * then fading.
     */
    private static void addShrinking(Wisp wisp) {
        wisp.shrink = true;
        add(wisp);
    }

    /**
     * Same level switch as prepare, but driven by a Level and a block position instead of an
     * entity; non-client levels are ignored.
     */
    public static void plant(Level world, BlockPos pos, boolean mushroom) {
        if (!(world instanceof ClientLevel level)) {
            return;
        }
        if (current != level) {
            WISPS.clear();
            current = level;
        }
        RandomSource random = level.f_46441_;
        // Mushroom wisps get the fixed colour (0.5, 0.3, 0.8); other plants get red from 0.3 to
        // 0.6 and green and blue from 0.7 to 1.0 each.
        float red = mushroom ? 0.5F : 0.3F + random.m_188501_() * 0.3F;
        float green = mushroom ? 0.3F : 0.7F + random.m_188501_() * 0.3F;
        float blue = mushroom ? 0.8F : 0.7F + random.m_188501_() * 0.3F;
        // Mushroom wisps start 0.3 above the block's base vector plus 0.5 horizontally, spread up
        // to 0.4 each way; other plants start from m_82512_ of the block with a smaller spread of
        // 0.1 horizontally and 0.15 vertically.
        Vec3 at = mushroom
                ? Vec3.m_82528_(pos).m_82520_(0.5 + (random.m_188501_() - random.m_188501_()) * 0.4,
                0.3, 0.5 + (random.m_188501_() - random.m_188501_()) * 0.4)
                : Vec3.m_82512_(pos).m_82520_((random.m_188501_() - random.m_188501_()) * 0.1,
                (random.m_188501_() - random.m_188501_()) * 0.15,
                (random.m_188501_() - random.m_188501_()) * 0.1);
        // Colour -1 leaves the constructor's colour switch untouched so m_107253_ below sets the
        // colour; mushrooms get gravity 0.015 and half the scale, other plants float with no
        // gravity.
        Wisp wisp = new Wisp(at, mushroom ? 0.1F : 0.2F, -1, null, null, false,
                mushroom ? 0.015F : 0.0F);
        wisp.m_107253_(red, green, blue);
        // Only mushroom wisps shrink; other plant wisps use the grow-then-fade phase.
        wisp.shrink = mushroom;
        add(wisp);
    }

    public static void trail(Entity source) {
        if (!prepare(source)) {
            return;
        }
        // Colours 0 to 5 give one wisp per primal hue. With a target and no destination, each wisp
        // starts at a small offset from the entity, and tick steers the wisp toward the entity.
        for (int color = 0; color < 6; color++) {
            addShrinking(new Wisp(source.m_20182_().m_82549_(jitter(0.2F)), 0.4F, color, source,
                    null, false, 0.0F));
        }
        // A seventh, smaller wisp with a random colour index below 6 has no target; with noClip
        // set it never runs escape and just drifts under damping.
        addShrinking(new Wisp(source.m_20182_().m_82549_(jitter(0.2F)), 0.1F,
                current.f_46441_.m_188503_(6), null, null, true, 0.0F));
    }

    public static void impact(Entity source) {
        if (!prepare(source)) {
            return;
        }
        // Six rounds of six hues give 36 wisps per call.
        for (int group = 0; group < 6; group++) {
            for (int color = 0; color < 6; color++) {
                // The same offset sets both start and destination: start is source plus offset,
                // destination is source plus ten times offset, so each wisp travels nine offsets
                // outward, sagging under gravity 0.05.
                Vec3 offset = jitter(0.5F);
                addShrinking(new Wisp(source.m_20182_().m_82549_(offset), 0.4F, color, null,
                        source.m_20182_().m_82549_(offset.m_82490_(10.0)), false, 0.05F));
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the START phase runs, so each wisp ticks once per client tick.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        // A level change or leaving the world clears everything here, even if no spawner has run
        // in the new level; when both are null the else branch runs on an empty list.
        if (Minecraft.m_91087_().f_91073_ != current) {
            WISPS.clear();
            current = null;
        } else if (!Minecraft.m_91087_().m_91104_()) {
            WISPS.forEach(Wisp::m_5989_);
            WISPS.removeIf(wisp -> !wisp.m_107276_());
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout also drops the level and the entity targets the wisps hold.
        WISPS.clear();
        current = null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Wisps are drawn once per frame at the AFTER_PARTICLES stage and only while a level is
        // bound.
        if (current == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        // Each pass takes its buffer, fills it with one kind of wisp, then ends that batch with
        // m_109912_ before the second render type is requested.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // false comes first: ordinary hues use primalSprite, then dark colour-5 wisps use
        // softTranslucent after them.
        for (boolean dark : new boolean[]{false, true}) {
            RenderType type = dark ? TCRenderTypes.softTranslucent(ATLAS)
                    : TCRenderTypes.primalSprite(ATLAS);
            VertexConsumer out = buffers.m_6299_(type);
            WISPS.stream().filter(wisp -> wisp.dark == dark)
                    .forEach(wisp -> wisp.renderWorld(out, event.getCamera(), event.getPartialTick(),
                            event.getPoseStack()));
            buffers.m_109912_(type);
        }
    }

    /**
     * Ticked and drawn by PrimalOrbEffects through WISPS; m_5744_ only delegates to renderWorld
     * with an empty pose.
     */
    private static class Wisp extends Particle {
        /**
         * Entity the wisp homes in on each tick; null for free-moving wisps.
         */
        final Entity target;
        /**
         * True only for colour 5, and picks the pass in render.
         */
        final boolean dark;
        /**
         * Random base size between scale and twice scale, fixed at construction; scale 0.4 gives
         * 0.4 to 0.8.
         */
        final float size;
        boolean shrink;

        boolean visible() {
            return f_107225_ > 0;
        }

        Wisp(
                Vec3 pos, float scale, int color, Entity target, Vec3 destination,
                boolean noClip, float gravity
        ) {
            // Reads current, so a spawner must bind the level first.
            super(current, pos.f_82479_, pos.f_82480_, pos.f_82481_);
            this.target = target;
            this.dark = color == 5;
            this.f_107226_ = gravity;
            // Collision is off when noClip is set, and tick calls escape only when this flag is
            // on.
            this.f_107219_ = !noClip;
            m_107250_(0.1F, 0.1F);
            this.size = (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F * scale;
            // Tick budget is 36 divided by a value from 0.7 up to 1.0, so 36 to 51 ticks.
            this.f_107225_ = (int) (36.0 / (Math.random() * 0.3 + 0.7));
            // Camera distance is compared squared: with range 25 a wisp 30 blocks away (900 > 625)
            // gets a zero budget, which visible and renderWorld treat as dead; range is 50 when
            // Minecraft.m_91405_() holds.
            double range = Minecraft.m_91405_() ? 50.0 : 25.0;
            if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(pos) > range * range) {
                this.f_107225_ = 0;
            }
            RandomSource r = current.f_46441_;
            // Colours 0 to 4 each pick a random shade in a narrow band; -1 keeps the default
            // colour for a caller to set, and 5 or any other index becomes a near-black shade
            // below 0.1 per channel.
            switch (color) {
                case 0 -> {
                    f_107227_ = 0.75F + r.m_188501_() * 0.25F;
                    f_107228_ = 0.25F + r.m_188501_() * 0.25F;
                    f_107229_ = 0.75F + r.m_188501_() * 0.25F;
                }
                case 1 -> {
                    f_107227_ = 0.5F + r.m_188501_() * 0.3F;
                    f_107228_ = 0.5F + r.m_188501_() * 0.3F;
                    f_107229_ = 0.2F;
                }
                case 2 -> {
                    f_107227_ = 0.2F;
                    f_107228_ = 0.2F;
                    f_107229_ = 0.7F + r.m_188501_() * 0.3F;
                }
                case 3 -> {
                    f_107227_ = 0.2F;
                    f_107228_ = 0.7F + r.m_188501_() * 0.3F;
                    f_107229_ = 0.2F;
                }
                case 4 -> {
                    f_107227_ = 0.7F + r.m_188501_() * 0.3F;
                    f_107228_ = 0.2F;
                    f_107229_ = 0.2F;
                }
                case -1 -> {}
                default -> {
                    f_107227_ = r.m_188501_() * 0.1F;
                    f_107228_ = r.m_188501_() * 0.1F;
                    f_107229_ = r.m_188501_() * 0.1F;
                }
            }
            // Initial motion covers the gap to destination in exactly the tick budget before
            // damping, e.g. a 2.7-block gap over 36 ticks gives 0.075 per tick; a zero budget
            // skips this and so never divides by zero.
            if (destination != null && f_107225_ > 0) {
                Vec3 velocity = destination.m_82546_(pos).m_82490_(1.0 / f_107225_);
                f_107215_ = velocity.f_82479_;
                f_107216_ = velocity.f_82480_;
                f_107217_ = velocity.f_82481_;
            }
        }

        @Override
        public void m_5989_() {
            // The previous position is saved before moving so renderWorld can interpolate between
            // the two by partial tick.
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            // Age is compared before it is incremented: a budget of 36 lets the wisp move for 36
            // ticks and ends it on the 37th.
            if (f_107224_++ >= f_107225_) {
                m_107274_();
                return;
            }
            // Gravity subtracts 0.04 times the gravity factor per tick, e.g. 0.002 for impact
            // wisps.
            f_107216_ -= 0.04 * f_107226_;
            if (f_107219_) {
                escape();
            }
            // escape may replace the motion before this move, so a wisp inside a block is pushed
            // out first.
            m_6257_(f_107215_, f_107216_, f_107217_);
            if (target != null) {
                f_107215_ *= 0.985;
                f_107216_ *= 0.985;
                f_107217_ *= 0.985;
                // Steering adds a 0.2-long vector toward the target's middle, half of m_20206_
                // above m_20186_, after damping by 0.985; each axis is then clamped to plus or
                // minus 0.2, so the pull soon dominates.
                Vec3 direction = new Vec3(target.m_20185_() - f_107212_,
                        target.m_20186_() + target.m_20206_() / 2.0F - f_107213_,
                        target.m_20189_() - f_107214_).m_82541_().m_82490_(0.2);
                f_107215_ = Mth.m_14036_((float) (f_107215_ + direction.f_82479_), -0.2F, 0.2F);
                f_107216_ = Mth.m_14036_((float) (f_107216_ + direction.f_82480_), -0.2F, 0.2F);
                f_107217_ = Mth.m_14036_((float) (f_107217_ + direction.f_82481_), -0.2F, 0.2F);
            } else {
                // Free wisps lose 2% of speed each tick; when f_107218_ is set, x and z lose a
                // further 30%.
                f_107215_ *= 0.98F;
                f_107216_ *= 0.98F;
                f_107217_ *= 0.98F;
                if (f_107218_) {
                    f_107215_ *= 0.7;
                    f_107217_ *= 0.7;
                }
            }
        }

        /**
         * Acts only when the wisp's block passes m_60796_ and the level's m_46855_ check on the
         * wisp's box fails; it then picks the nearest neighbouring face whose block fails m_60796_
         * and throws the wisp toward it.
         */
        private void escape() {
            BlockPos pos = BlockPos.m_274561_(f_107212_, f_107213_, f_107214_);
            if (!f_107208_.m_8055_(pos).m_60796_(f_107208_, pos)
                    || f_107208_.m_46855_(m_107277_())) {
                return;
            }
            Direction nearest = null;
            double distance = 9999.0;
            // This fixed order breaks ties, since only a strictly smaller distance replaces the
            // current choice.
            for (Direction side : List.of(Direction.WEST, Direction.EAST, Direction.DOWN,
                    Direction.UP, Direction.NORTH, Direction.SOUTH)) {
                BlockPos at = pos.m_121945_(side);
                if (f_107208_.m_8055_(at).m_60796_(f_107208_, at)) {
                    continue;
                }
                double fraction = switch (side.m_122434_()) {
                    case X -> f_107212_ - pos.m_123341_();
                    case Y -> f_107213_ - pos.m_123342_();
                    case Z -> f_107214_ - pos.m_123343_();
                };
                // Distance to the face: for a negative side it is the fraction along that axis,
                // for a positive side one minus it; an x fraction of 0.2 gives 0.2 for west and
                // 0.8 for east.
                double d = side.m_122421_() == Direction.AxisDirection.NEGATIVE
                        ? fraction : 1.0 - fraction;
                if (d < distance) {
                    distance = d;
                    nearest = side;
                }
            }
            // Speed toward the face is 0.025 to 0.075; the other two axes share one random drift
            // of up to 0.1 either way. These draws happen even when no side qualifies.
            float force = f_107223_.m_188501_() * 0.05F + 0.025F;
            float other = (f_107223_.m_188501_() - f_107223_.m_188501_()) * 0.1F;
            // With every neighbour blocked, the motion is left as it was.
            if (nearest == null) {
                return;
            }
            // Only the chosen side's axis has a non-zero step, so that axis gets force with the
            // step's sign and the other two get other.
            f_107215_ = nearest.m_122429_() != 0 ? force * nearest.m_122429_() : other;
            f_107216_ = nearest.m_122430_() != 0 ? force * nearest.m_122430_() : other;
            f_107217_ = nearest.m_122431_() != 0 ? force * nearest.m_122431_() : other;
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            // An empty pose places the quad with no extra world transform.
            renderWorld(out, camera, partial, new PoseStack());
        }

        void renderWorld(
                VertexConsumer out, Camera camera, float partial, PoseStack worldView
        ) {
            // Out-of-range wisps with a zero budget draw nothing.
            if (f_107225_ <= 0) {
                return;
            }
            PoseStack pose = WorldEffectPose.copy(worldView);
            Vec3 view = camera.m_90583_();
            // Translating to the interpolated position minus the camera position places the quad
            // relative to the camera, then the camera's m_253121_ rotation is applied.
            pose.m_85837_(Mth.m_14139_(partial, f_107209_, f_107212_) - view.f_82479_,
                    Mth.m_14139_(partial, f_107210_, f_107213_) - view.f_82480_,
                    Mth.m_14139_(partial, f_107211_, f_107214_) - view.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // Shrinking wisps scale from 1 down to 0 over their budget; others rise from 0 to 1 at
            // half the budget (integer division) and fall back. With budget 40, age 10 gives 0.5
            // either way; age 30 gives 0.25 shrinking and 1.5 reflected to 0.5.
            float phase = shrink ? (float) (f_107225_ - f_107224_) / f_107225_
                    : (float) f_107224_ / (f_107225_ / 2);
            if (!shrink && phase > 1.0F) {
                phase = 2.0F - phase;
            }
            // The quad is half the size times the phase, uses one fixed cell of ATLAS, alpha 0.5
            // and light 240.
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), 0.5F * size * phase,
                    0.0F, 0.875F, 0.125F, 1.0F, f_107227_, f_107228_, f_107229_, 0.5F, 240);
        }

        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }
    }
}
