/*
 * Client-side puff particles for essentia tubes. `maintain` registers tubes that report a positive
 * `clientVent`, and `emit` adds one-off puffs. On each client tick, `tick` advances and prunes the
 * shared particle list, drops stale tubes and adds one puff per tracked tube within range.
 * `render` then draws every puff in one batch after the vanilla particle stage. `TUBES`,
 * `PARTICLES` and `current` are static state shared by all of these, and both lists are cleared
 * whenever the client's level differs from `current`.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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

import vellenix.content.EssentiaTubeBlockEntity;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EssentiaVentParticles {
    /**
     * Sprite sheet for the soft translucent render type; each puff samples one cell just under
     * 1/16 of its width.
     */
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * A set, so calling `maintain` for the same tube every frame still yields one puff per tick
     * for it.
     */
    private static final HashSet<EssentiaTubeBlockEntity> TUBES = new HashSet<>();
    private static final ArrayList<Vent> PARTICLES = new ArrayList<>();
    /**
     * The level whose tubes and particles are held; a mismatch with the client's level clears both
     * lists so nothing from a previous world is ticked or drawn.
     */
    private static ClientLevel current;

    private EssentiaVentParticles() {
    }

    /**
     * Only registration happens here; `tick` removes the tube once its vent value drops to zero or
     * below, it is flagged by `m_58901_`, or it belongs to another level.
     */
    public static void maintain(EssentiaTubeBlockEntity tube) {
        if (tube.clientVent() > 0) {
            TUBES.add(tube);
        }
    }

    /**
     * A scale of 1 leaves `maximum` at 1, so the puff grows until its size passes 1.
     */
    public static void emit(Level level, double x, double y, double z, double dx, double dy, double dz, int color) {
        emit(level, x, y, z, dx, dy, dz, color, 1.0F);
    }

    public static void emit(Level level, double x, double y, double z, double dx, double dy, double dz, int color, float scale) {
        Minecraft mc = Minecraft.m_91087_();
        // Rejects server-side levels through the instanceof test, any level other than the
        // client's current one, and calls made while no camera entity exists.
        if (level != mc.f_91073_ || !(level instanceof ClientLevel client) || mc.m_91288_() == null) {
            return;
        }

        // Resetting here as well means the first emit after a world switch starts from empty
        // lists, and the next tick then sees no change.
        if (current != client) {
            TUBES.clear();
            PARTICLES.clear();
            current = client;
        }

        int range = Minecraft.m_91405_() ? 50 : 25;
        // Puffs beyond 4096 in total, or farther than `range` (compared squared), are dropped
        // silently.
        if (PARTICLES.size() < 4096 && !(mc.m_91288_().m_20275_(x, y, z) > range * range)) {
            PARTICLES.add(new Vent(client, x, y, z, dx, dy, dz, color, scale));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Work is done once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (current != mc.f_91073_) {
            TUBES.clear();
            PARTICLES.clear();
            current = mc.f_91073_;
        }

        // While paused, puffs neither move nor spawn, but a level change is still handled above.
        if (current == null || mc.m_91104_()) {
            return;
        }

        // Advancing first and pruning second removes puffs that expired during this tick in the
        // same tick.
        PARTICLES.forEach(Vent::m_5989_);
        PARTICLES.removeIf(particle -> !particle.m_107276_());
        TUBES.removeIf(entry -> entry.m_58901_() || entry.m_58904_() != current || entry.clientVent() <= 0);

        Entity camera = mc.m_91288_();
        // Without a camera entity, existing puffs still advance but no new ones are added.
        if (camera == null) {
            return;
        }

        int distance = Minecraft.m_91405_() ? 50 : 25;
        for (EssentiaTubeBlockEntity tube : TUBES) {
            if (PARTICLES.size() >= 4096 || camera.m_20238_(tube.m_58899_().m_252807_()) > distance * distance) {
                continue;
            }

            // Seeding from `hashCode` gives a tube the same heading on every tick while its hash
            // is unchanged, so its puffs stream in one fixed direction.
            Random heading = new Random(tube.hashCode() * 4);
            float pitch = heading.nextFloat() * 360.0F * ((float) Math.PI / 180.0F);
            float yaw = heading.nextFloat() * 360.0F * ((float) Math.PI / 180.0F);
            double x = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
            double y = -Mth.m_14031_(pitch);
            // `x` goes in as both `dx` and `dz`, and the `Vent` constructor normalises the vector,
            // so dividing by 5 leaves the final speed unchanged. For example, (0.06, -0.08, 0.06)
            // becomes roughly (0.51, -0.69, 0.51).
            PARTICLES.add(new Vent(current, tube, x / 5.0D, y / 5.0D, x / 5.0D));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) {
            return;
        }

        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // A single consumer takes every quad, and the closing call on `buffers` with the same type
        // ends this batch at this stage.
        RenderType type = TCRenderTypes.softTranslucent(ATLAS);
        VertexConsumer out = buffers.m_6299_(type);
        PARTICLES.forEach(particle -> particle.renderWorld(out, event.getCamera(), event.getPartialTick(), event.getPoseStack()));
        buffers.m_109912_(type);
    }

    /**
     * These puffs are kept and drawn by the outer class rather than by the vanilla particle
     * engine. Each one grows by 15% per tick while fading, and dies once its size exceeds
     * `maximum`.
     */
    private static class Vent extends Particle {
        private float size;
        /**
         * Serves both as the growth cap and as the lifetime limit.
         */
        private float maximum = 1.0F;

        /**
         * Spawns at the centre of the tube's block, in the tube's vent colour.
         */
        Vent(ClientLevel level, EssentiaTubeBlockEntity tube, double dx, double dy, double dz) {
            this(level, tube.m_58899_().m_123341_() + 0.5D, tube.m_58899_().m_123342_() + 0.5D,
                    tube.m_58899_().m_123343_() + 0.5D, dx, dy, dz, tube.ventColor());
        }

        Vent(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, int color) {
            super(level, x, y, z);
            this.f_107219_ = false;
            // Starting size is 0.05 plus up to 0.1 of random spread.
            this.size = this.f_107223_.m_188501_() * 0.1F + 0.05F;
            // Unpacks 0xRRGGBB; for example, 0xFF8000 gives 1.0, about 0.502 and 0.0.
            this.f_107227_ = (color >> 16 & 255) / 255.0F;
            this.f_107228_ = (color >> 8 & 255) / 255.0F;
            this.f_107229_ = (color & 255) / 255.0F;

            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A near-zero direction falls back to straight up, which avoids dividing by zero.
            if (length < 0.00000001D) {
                dx = 0.0D;
                dy = 1.0D;
                dz = 0.0D;
                length = 1.0D;
            }

            // Unit direction plus jitter, scaled by 1/8, gives a base speed of 0.125 per tick.
            this.f_107215_ = (dx / length + scatter()) * 0.125D;
            this.f_107216_ = (dy / length + scatter()) * 0.125D;
            this.f_107217_ = (dz / length + scatter()) * 0.125D;
        }

        /**
         * Scaling both the start size and the cap keeps a scaled puff's growth steps and lifetime
         * the same as an unscaled one's.
         */
        Vent(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, int color, float scale) {
            this(level, x, y, z, dx, dy, dz, color);
            this.size *= scale;
            this.maximum = scale;
        }

        private double scatter() {
            // Jitter is a random value times a random sign times 0.0375.
            return this.f_107223_.m_188583_() * (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * 0.0075F * 5.0D;
        }

        @Override
        public void m_5989_() {
            // The previous position is saved for partial-tick interpolation in `renderWorld`.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            this.f_107224_++;

            // A puff starting at 0.1 with maximum 1 passes 1 after 17 growth steps (0.1·1.15^17 ≈
            // 1.08) and is removed on the next tick.
            if (this.size > this.maximum) {
                this.m_107274_();
                return;
            }

            // A small upward push is added before moving, then all velocity is damped to 85% per
            // tick.
            this.f_107216_ += 0.0025D;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107215_ *= 0.85F;
            this.f_107216_ *= 0.85F;
            this.f_107217_ *= 0.85F;
            if (this.size < this.maximum) {
                this.size *= 1.15F;
            }
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            // The vanilla draw path reuses `renderWorld`, starting from a fresh pose.
            this.renderWorld(out, camera, partial, new PoseStack());
        }

        void renderWorld(VertexConsumer out, Camera camera, float partial, PoseStack worldView) {
            PoseStack pose = WorldEffectPose.copy(worldView);
            Vec3 view = camera.m_90583_();
            // The interpolated position is made camera-relative before the quad is placed.
            pose.m_85837_(Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - view.f_82479_,
                    Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - view.f_82480_,
                    Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - view.f_82481_);
            pose.m_252781_(camera.m_253121_());

            // The frame column is 1 + 4·size/maximum, truncated. For example, a ratio of 0.5 gives
            // column 3 and u = 0.1875. Alpha falls linearly from 0.4 to 0 as size reaches
            // `maximum`.
            float u = ((int) (1.0F + this.size / this.maximum * 4.0F) % 16) / 16.0F;
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), 0.3F * this.size,
                    u, 0.0F, u + 0.0624375F, 0.0624375F, this.f_107227_, this.f_107228_,
                    this.f_107229_, 0.4F * Math.max(0.0F, 1.0F - this.size / this.maximum), this.m_6355_(partial));
        }

        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }
    }
}
