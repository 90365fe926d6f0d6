/*
 * Spawns, ticks and draws the client-side bubbles used for crucible liquid, crucible events,
 * elemental blocks and soap. The public spawn helpers work out positions, colours and counts and
 * pass them to add, which drops points too far from the camera and appends to one shared list.
 * tickParticles advances and prunes that list at the start of each unpaused client tick, and
 * render draws it after the particle stage in one buffer batch. Spawning, ticking and drawing all
 * go through prepare, so the list only holds bubbles of the level in minecraft.f_91073_, and
 * logging out empties it.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.content.CrucibleBlockEntity;
import vellenix.content.TCSounds;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class CrucibleEffects {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("thaumcraft", "textures/misc/particles.png");
    /**
     * Live bubbles in spawn order, oldest first; add evicts index 0 once 4000 are held, and
     * tickParticles prunes dead ones.
     */
    private static final List<Bubble> BUBBLES = new ArrayList<>();
    /**
     * Level the list belongs to; prepare compares it by identity with minecraft.f_91073_, and
     * logout resets it to null.
     */
    private static ClientLevel current;

    private CrucibleEffects() {
    }

    /**
     * Rebinds to minecraft.f_91073_ whenever that reference changes, clearing bubbles left from
     * the previous level, then reports whether the given level is that same object; a null or
     * different level returns false.
     */
    private static boolean prepare(Level level) {
        var minecraft = Minecraft.m_91087_();
        if (current != minecraft.f_91073_) {
            BUBBLES.clear();
            current = minecraft.f_91073_;
        }
        return level != null && level == current;
    }

    /**
     * Scales a base count by the particle setting: ALL doubles it, DECREASED keeps it and MINIMAL
     * gives 0, so base 10 yields 20, 10 or 0.
     */
    private static int particleCount(int base) {
        return switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> base * 2;
            case DECREASED -> base;
            case MINIMAL -> 0;
        };
    }

    /**
     * Single spawn path: age is added to the bubble's random lifetime, froth selects the foam
     * variants in Bubble, and speed becomes its per-tick vertical acceleration.
     */
    private static void add(Level level, double x, double y, double z, int age, int color, int froth,
                            double speed, float alpha) {
        if (!prepare(level)) return;
        // The cut-off is 50 blocks when Minecraft.m_91405_() is true and 25 otherwise, squared to
        // 2500 or 625 to match the value m_82531_ gives for the camera position.
        int range = Minecraft.m_91405_() ? 50 : 25;
        if (Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()
                .m_82531_(x, y, z) > range * range) return;
        // Evicts the oldest bubble at the cap, so a burst past 4000 replaces old bubbles instead
        // of growing the list.
        if (BUBBLES.size() >= 4000) {
            BUBBLES.remove(0);
        }
        BUBBLES.add(new Bubble(current, x, y, z, age, color, froth, speed, alpha));
    }

    /**
     * The bound is 30, 40 or 50 for ALL, DECREASED and MINIMAL, and a draw at or below metadata
     * spawns one bubble; the height is metadata eighths of a block, so metadata 4 puts it at y +
     * 0.5.
     */
    public static void goo(Level level, BlockPos pos, int metadata) {
        if (level.f_46441_.m_188503_(50 - particleCount(10)) <= metadata) {
            add(level, pos.m_123341_() + level.f_46441_.m_188501_(), pos.m_123342_() + metadata * 0.125,
                    pos.m_123343_() + level.f_46441_.m_188501_(), 0, 16711807, 0, 0.002, 0.25F);
        }
    }

    /**
     * Height runs opposite to goo, 0.125 * (8 - metadata): metadata 0 sits at the top of the block
     * and metadata 8 at its base.
     */
    public static void pureWater(Level level, BlockPos pos, int metadata) {
        add(level, pos.m_123341_() + level.f_46441_.m_188501_(),
                pos.m_123342_() + 0.125 * (8 - metadata), pos.m_123343_() + level.f_46441_.m_188501_(),
                0, 16777215, 0, 0, 0.25F);
    }

    public static void elementalBubble(Level level, double x, double y, double z) {
        add(level, x, y, z, 1, 5526783, 0, 0, 1F);
    }

    /**
     * Each pass puts one bubble on each vertical face, at x = 0, x = 1, z = 0 and z = 1 relative
     * to the block with the other coordinates random; 2, 1 or 0 passes give 8, 4 or 0 bubbles.
     */
    public static void elementalBlockBubble(Level level, BlockPos pos) {
        for (int i = 0; i < particleCount(1); i++) {
            elementalBubble(level, pos.m_123341_(), pos.m_123342_() + level.f_46441_.m_188501_(),
                    pos.m_123343_() + level.f_46441_.m_188501_());
            elementalBubble(level, pos.m_123341_() + 1, pos.m_123342_() + level.f_46441_.m_188501_(),
                    pos.m_123343_() + level.f_46441_.m_188501_());
            elementalBubble(level, pos.m_123341_() + level.f_46441_.m_188501_(),
                    pos.m_123342_() + level.f_46441_.m_188501_(), pos.m_123343_());
            elementalBubble(level, pos.m_123341_() + level.f_46441_.m_188501_(),
                    pos.m_123342_() + level.f_46441_.m_188501_(), pos.m_123343_() + 1);
        }
    }

    /**
     * Spawns particleCount(20) bubbles when completed and particleCount(5) otherwise (40 or 10 on
     * ALL), over the player's height and a square starting 0.5 below the player's x and z, 1.5 or
     * 1 block wide.
     */
    public static void soap(Player player, boolean completed) {
        Level level = player.m_9236_();
        RandomSource random = level.f_46441_;
        for (int i = 0; i < particleCount(completed ? 20 : 5); i++) {
            float width = completed ? 1.5F : 1F;
            add(level, (float) player.m_20185_() - 0.5F + random.m_188501_() * width,
                    player.m_20191_().f_82289_ + random.m_188501_() * player.m_20206_(),
                    (float) player.m_20189_() - 0.5F + random.m_188501_() * width, 1,
                    completed ? 16757477 : 16764133, 0, 0, 1F);
        }
    }

    /**
     * Nothing spawns unless the level matches and the crucible holds water; surface bubbles start
     * at pos y + fluidHeight.
     */
    public static void tick(CrucibleBlockEntity crucible) {
        Level level = crucible.m_58904_();
        if (!prepare(level) || crucible.contents().water() <= 0) return;
        BlockPos pos = crucible.m_58899_();
        var contents = crucible.contents();
        double height = pos.m_123342_() + contents.fluidHeight();

        // Boiling adds one froth-1 bubble per tick over the middle 0.6 of the surface; the
        // negative speed lowers its vertical velocity each tick.
        if (contents.boiling()) {
            add(level, pos.m_123341_() + 0.2 + level.f_46441_.m_188501_() * 0.6, height,
                    pos.m_123343_() + 0.2 + level.f_46441_.m_188501_() * 0.6, -4, 8355762, 1, -0.001, 1F);
            // Past an aspect total of 100, eight froth-2 bubbles are added per tick, two on each
            // of the four top edges at pos y + 1.
            if (contents.aspects().total() > 100) {
                for (int i = 0; i < 2; i++) {
                    add(level, pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_() + level.f_46441_.m_188501_(),
                            -4, 8355762, 2, -0.005, 1F);
                    add(level, pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + level.f_46441_.m_188501_(),
                            -4, 8355762, 2, -0.005, 1F);
                    add(level, pos.m_123341_() + level.f_46441_.m_188501_(), pos.m_123342_() + 1, pos.m_123343_(),
                            -4, 8355762, 2, -0.005, 1F);
                    add(level, pos.m_123341_() + level.f_46441_.m_188501_(), pos.m_123342_() + 1, pos.m_123343_() + 1,
                            -4, 8355762, 2, -0.005, 1F);
                }
            }
        }

        List<Aspect> aspects = contents.aspects().aspects();
        // Fires only when the draw with bound 6 is 0 and aspects are present; the colour comes
        // from one aspect picked by index.
        if (level.f_46441_.m_188503_(6) == 0 && !aspects.isEmpty()) {
            int color = aspects.get(level.f_46441_.m_188503_(aspects.size())).color();
            // Offsets are (5 + r) / 32 + 1/64 with r drawn with bound 22: r = 0 gives 0.171875 and
            // r = 21 gives 0.828125.
            double x = pos.m_123341_() + (5 + level.f_46441_.m_188503_(22)) / 32D + 1D / 64D;
            double z = pos.m_123343_() + (5 + level.f_46441_.m_188503_(22)) / 32D + 1D / 64D;
            level.f_46441_.m_188503_(10);
            add(level, x, height + 0.05, z, 1, color, 0, 0.002, 1F);
        }
    }

    /**
     * id 1 hands off to NitorParticles.emit with no sound; any other id plays TCSounds.SPILL at
     * the block centre and sprays surface bubbles.
     */
    public static void event(CrucibleBlockEntity crucible, int id, int strength) {
        Level level = crucible.m_58904_();
        if (!prepare(level)) return;
        BlockPos pos = crucible.m_58899_();
        if (id == 1) {
            NitorParticles.emit(level, pos, true);
            return;
        }

        level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, TCSounds.SPILL.get(),
                SoundSource.BLOCKS, 0.2F, 1F, false);
        List<Aspect> aspects = crucible.contents().aspects().aspects();
        // Ten bursts of particleCount(1) bubbles, 20, 10 or 0 in total; with no aspects they take
        // the colour 16777215 that pureWater uses.
        for (int burst = 0; burst < 10; burst++) {
            level.f_46441_.m_188503_(22);
            level.f_46441_.m_188503_(22);
            for (int i = 0; i < particleCount(1); i++) {
                double x = pos.m_123341_() + 0.2 + level.f_46441_.m_188501_() * 0.6;
                double z = pos.m_123343_() + 0.2 + level.f_46441_.m_188501_() * 0.6;
                int color = aspects.isEmpty()
                        ? 16777215
                        : aspects.get(level.f_46441_.m_188503_(aspects.size())).color();
                // Strength scales the acceleration linearly, e.g. strength 2 gives 0.006 per tick;
                // bubbles start 0.1 above the fluid surface.
                add(level, x, pos.m_123342_() + 0.1 + crucible.contents().fluidHeight(), z, 3, color, 0,
                        0.003 * strength, 1F);
            }
        }
    }

    /**
     * Drops the level reference and every bubble on logout so none carry over to the next session.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        current = null;
        BUBBLES.clear();
    }

    /**
     * Runs in the START phase only, while the level matches and Minecraft.m_91087_().m_91104_() is
     * false.
     */
    @SubscribeEvent
    public static void tickParticles(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START && prepare(Minecraft.m_91087_().f_91073_)
                && !Minecraft.m_91087_().m_91104_()) {
            BUBBLES.forEach(Bubble::m_5989_);
            // Filtering runs as a second pass so the list is not changed while forEach walks it.
            BUBBLES.removeIf(particle -> !particle.m_107276_());
        }
    }

    /**
     * Every bubble goes into the single consumer for TCRenderTypes.orb over the shared texture,
     * each given the event's camera, partial tick and pose stack, before m_109912_ is called for
     * that type.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES
                && prepare(Minecraft.m_91087_().f_91073_)) {
            MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
            RenderType type = TCRenderTypes.orb(TEXTURE);
            VertexConsumer out = buffers.m_6299_(type);
            for (Bubble bubble : BUBBLES) {
                bubble.render(out, event.getCamera(), event.getPartialTick(), event.getPoseStack());
            }
            buffers.m_109912_(type);
        }
    }

    /**
     * Ticked and drawn by the static handlers above; motion, lifetime, size and colour are all
     * fixed in the constructor.
     */
    private static class Bubble extends Particle {

        /**
         * Added to vertical velocity every tick; a positive value also turns on the sideways
         * wobble in m_5989_.
         */
        private final double acceleration;
        private final float radius;
        private int frame = 16;

        Bubble(ClientLevel level, double x, double y, double z, int extraAge, int color, int froth,
               double acceleration, float alpha) {
            super(level, x, y, z);
            this.acceleration = acceleration;
            this.f_107230_ = alpha;
            // Random size factor; radius is 0.1 times it, cut by a quarter for froth.
            float scale = (f_107223_.m_188501_() * 0.5F + 0.5F) * 2F * (f_107223_.m_188501_() * 0.3F + 0.2F);
            this.f_107215_ = (f_107223_.m_188500_() * 2D - 1D) * 0.02;
            this.f_107216_ = f_107223_.m_188500_() * 0.02;
            this.f_107217_ = (f_107223_.m_188500_() * 2D - 1D) * 0.02;
            // Lifetime is extraAge + 2 + 8 / (d * 0.8 + 0.2), truncated: d = 0 gives extraAge + 42
            // and d near 1 about extraAge + 10.
            this.f_107225_ = (int) (extraAge + 2 + 8D / (f_107223_.m_188500_() * 0.8 + 0.2));
            // Froth replaces that lifetime outright, 4 plus a draw bounded by 3 for froth 1 and 12
            // plus a draw bounded by 12 otherwise, and divides the start velocity by 5 sideways
            // and 10 vertically.
            if (froth != 0) {
                scale *= 0.75F;
                f_107225_ = froth == 1 ? 4 + f_107223_.m_188503_(3) : 12 + f_107223_.m_188503_(12);
                f_107215_ /= 5D;
                f_107216_ /= 10D;
                f_107217_ /= 5D;
            }
            radius = 0.1F * scale;
            // Unpacks a 0xRRGGBB integer into the three channel fields as 0 to 1 fractions; the
            // masks ignore bits above 23.
            f_107227_ = ((color >> 16) & 255) / 255F;
            f_107228_ = ((color >> 8) & 255) / 255F;
            f_107229_ = (color & 255) / 255F;
            f_107219_ = false;
            m_107250_(0.02F, 0.02F);
        }

        /**
         * Acceleration is applied before the move and 0.85 damping after it, so a constant
         * acceleration a settles at a vertical step of a / 0.15, e.g. 0.002 gives about 0.0133 per
         * tick.
         */
        @Override
        public void m_5989_() {
            // Keeps the old position so render can interpolate between it and the new one with the
            // partial tick.
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            f_107216_ += acceleration;
            // Only bubbles with positive acceleration wobble: the difference of two draws, times
            // 0.01, nudges x and z velocity each tick.
            if (acceleration > 0) {
                f_107215_ += (f_107208_.f_46441_.m_188501_() - f_107208_.f_46441_.m_188501_()) * 0.01;
                f_107217_ += (f_107208_.f_46441_.m_188501_() - f_107208_.f_46441_.m_188501_()) * 0.01;
            }
            m_107264_(f_107212_ + f_107215_, f_107213_ + f_107216_, f_107214_ + f_107217_);
            f_107215_ *= 0.85;
            f_107216_ *= 0.85;
            f_107217_ *= 0.85;

            // Post-decrement: frame advances on the ticks whose counter lands on 2, 1 and 0,
            // reaching 19, and the next tick calls m_107274_.
            if (f_107225_-- <= 0) {
                m_107274_();
            } else if (f_107225_ <= 2) {
                frame++;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        /**
         * Routes the vanilla draw hook into the shared render with a fresh pose stack, so both
         * paths build the quad the same way.
         */
        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            render(out, camera, partial, new PoseStack());
        }

        /**
         * Push and pop leave the caller's stack as it was; between them the quad is placed at the
         * interpolated position relative to the camera eye, turned by camera.m_253121_() and drawn
         * at light 240.
         */
        private void render(VertexConsumer out, Camera camera, float partial, PoseStack pose) {
            pose.m_85836_();
            var eye = camera.m_90583_();
            pose.m_85837_(Mth.m_14139_(partial, f_107209_, f_107212_) - eye.f_82479_,
                    Mth.m_14139_(partial, f_107210_, f_107213_) - eye.f_82480_,
                    Mth.m_14139_(partial, f_107211_, f_107214_) - eye.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // frame indexes a 16 by 16 grid: 16 maps to u = 0, v = 1/16 and 19 to u = 3/16; the
            // 0.0624375 span is just under 1/16 so the quad stays inside one cell.
            float u = (frame % 16) / 16F;
            float v = (frame / 16) / 16F;
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), radius, u, v, u + 0.0624375F, v + 0.0624375F,
                    f_107227_, f_107228_, f_107229_, f_107230_, 240);
            pose.m_85849_();
        }
    }
}
