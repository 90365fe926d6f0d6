/*
 * Keeps a client-side pool of bubble particles outside the normal particle engine. liquidDeath,
 * colored and furnace spawn bubbles into one shared list; tick advances and prunes them at the end
 * of each client tick; render draws them all in one batch after the particle stage. The static
 * field current records which ClientLevel the list belongs to, and every entry point clears the
 * list when the level changes, so bubbles never carry over between levels. The list is capped at
 * 4096, and spawns beyond that are dropped without notice.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class AlchemyBubbleParticles {
    private static final ArrayList<Bubble> PARTICLES = new ArrayList<>();
    private static ClientLevel current;

    private AlchemyBubbleParticles() {}

    public static void liquidDeath(Level level, BlockPos pos, int metadata, RandomSource random) {
        if (!(level instanceof ClientLevel client)) {
            return;
        }
        if (current != client) {
            PARTICLES.clear();
            current = client;
        }
        // Bubble size lands in [0.075, 0.15). The y position rises 0.225 per metadata step, so
        // metadata 2 spawns at pos.y + 0.55.
        float size = 0.075F + random.m_188501_() * 0.075F;
        Bubble bubble = new Bubble(client, pos.m_123341_() + random.m_188501_(),
                pos.m_123342_() + 0.1F + 0.225F * metadata, pos.m_123343_() + random.m_188501_(), size, random);
        // Replaces the three colour components set in the constructor with values in (0.2, 0.3],
        // exactly 0 and (0.4, 0.5].
        bubble.m_107253_(0.3F - random.m_188501_() * 0.1F, 0F, 0.4F + random.m_188501_() * 0.1F);
        if (PARTICLES.size() < 4096) {
            PARTICLES.add(bubble);
        }
        // On average one spawn in 50 also plays a sound one block above pos, even when the cap
        // dropped the bubble itself.
        if (random.m_188503_(50) == 0) {
            level.m_7785_(pos.m_123341_() + random.m_188501_(), pos.m_123342_() + 1,
                    pos.m_123343_() + random.m_188501_(), SoundEvents.f_12032_, SoundSource.BLOCKS,
                    0.1F + random.m_188501_() * 0.1F, 0.9F + random.m_188501_() * 0.15F, false);
        }
    }

    public static void colored(Level level, double x, double y, double z, float size, int color) {
        if (!(level instanceof ClientLevel client)) {
            return;
        }
        if (current != client) {
            PARTICLES.clear();
            current = client;
        }
        Bubble bubble = new Bubble(client, x, y, z, size, client.f_46441_);
        // Unpacks a 0xRRGGBB int into 0..1 channels and ignores bits above 24. For example,
        // 0xFF8000 gives 1.0, about 0.502 and 0.0.
        bubble.m_107253_(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F);
        if (PARTICLES.size() < 4096) {
            PARTICLES.add(bubble);
        }
    }

    public static void furnace(Level level, BlockPos pos, RandomSource random) {
        if (!(level instanceof ClientLevel client)) {
            return;
        }
        if (current != client) {
            PARTICLES.clear();
            current = client;
        }
        add(client, pos.m_123341_() + random.m_188501_(), pos.m_123342_() + 1, pos.m_123343_() + random.m_188501_(), random);
        if (random.m_188503_(50) == 0) {
            double x = pos.m_123341_() + random.m_188501_();
            double z = pos.m_123343_() + random.m_188501_();
            level.m_7785_(x, pos.m_123342_() + 1, z, SoundEvents.f_12032_,
                    SoundSource.BLOCKS, 0.1F + random.m_188501_() * 0.1F, 0.9F + random.m_188501_() * 0.15F, false);
        }
        // x and z each pick 0 or 1, placing the second bubble two blocks up near one of four
        // corners. x lands in [pos.x - 0.6, pos.x - 0.4) or [pos.x + 1.4, pos.x + 1.6).
        int x = random.m_188503_(2);
        int z = random.m_188503_(2);
        add(client, pos.m_123341_() - 0.6 + random.m_188501_() * 0.2D + x * 2, pos.m_123342_() + 2,
                pos.m_123343_() - 0.6 + random.m_188501_() * 0.2D + z * 2, random);
    }

    private static void add(ClientLevel level, double x, double y, double z, RandomSource random) {
        if (PARTICLES.size() < 4096) {
            PARTICLES.add(new Bubble(level, x, y, z, 0.06F + random.m_188501_() * 0.06F, random));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Clears the pool when the client's level no longer matches current, including when it
        // becomes null, so old bubbles are released even if no spawner runs again.
        if (mc.f_91073_ != current) {
            PARTICLES.clear();
            current = mc.f_91073_;
        }
        // While paused or without a level, bubbles keep their state and are neither advanced nor
        // removed.
        if (current == null || mc.m_91104_()) {
            return;
        }
        PARTICLES.forEach(Bubble::m_5989_);
        // Pruning after the whole forEach pass avoids changing the list while iterating. A bubble
        // whose m_107276_() turns false this tick is gone before the next render.
        PARTICLES.removeIf(particle -> !particle.m_107276_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null || PARTICLES.isEmpty()) {
            return;
        }
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softTranslucent(new ResourceLocation("thaumcraft",
                "textures/misc/particles.png"));
        // All bubbles share one render type and one vertex consumer, so the whole pool is written
        // as one batch and then passed to m_109912_ for that type.
        VertexConsumer out = buffers.m_6299_(type);
        PARTICLES.forEach(particle -> particle.renderWorld(out, event.getCamera(), event.getPartialTick(),
                event.getPoseStack()));
        buffers.m_109912_(type);
    }

    private static class Bubble extends Particle {
        private final float size;
        /**
         * Cell index on a 16 by 16 atlas grid. 144 is row 9, column 0.
         */
        private int frame = 144;

        Bubble(ClientLevel level, double x, double y, double z, float size, RandomSource random) {
            super(level, x, y, z);
            this.size = size;
            // The limit f_107225_ is 15 to 19. The default colour components are (0.4, 0.6], 0 and
            // [0.6, 0.8), which spawners may override.
            f_107225_ = 15 + random.m_188503_(5);
            m_107250_(0.01F, 0.01F);
            f_107215_ = 0D;
            f_107216_ = 0D;
            f_107217_ = 0D;
            f_107230_ = 0.8F;
            f_107227_ = 0.6F - random.m_188501_() * 0.2F;
            f_107228_ = 0F;
            f_107229_ = 0.6F + random.m_188501_() * 0.2F;
        }

        // Grows in, rises while cycling frames, then slows and pops
        @Override
        public void m_5989_() {
            // Saves the previous position before moving so renderWorld can interpolate between the
            // last tick and the current one.
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            // Compares the counter before it is incremented. With f_107225_ = 17, m_107274_ is
            // called on the step where the counter goes from 17 to 18.
            if (f_107224_++ >= f_107225_) {
                m_107274_();
            }
            // Trace with f_107225_ = 17. Counter values 1 to 6 give frames 144, 145, 145, 146,
            // 146, 147, with a 0.1 jump in y at 5. Values 7 to 12 add 0.005 upward speed each tick
            // and alternate 148/147 in pairs. Values 13 to 17 halve the speed and step through
            // 148, 149, 149, 150, 150.
            if (f_107224_ - 1 < 6) {
                frame = 144 + f_107224_ / 2;
                if (f_107224_ == 5) {
                    f_107213_ += 0.1D;
                }
            } else if (f_107224_ < f_107225_ - 4) {
                f_107216_ += 0.005D;
                frame = 147 + f_107224_ % 4 / 2;
            } else {
                f_107216_ /= 2D;
                frame = 150 - (f_107225_ - f_107224_) / 2;
            }
            f_107213_ += f_107216_;
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            // Supplies a fresh PoseStack, so this path draws with no outer world transform.
            renderWorld(out, camera, partial, new PoseStack());
        }

        void renderWorld(VertexConsumer out, Camera camera, float partial, PoseStack worldView) {
            // Offsets by the interpolated position minus the camera position, then applies
            // camera.m_253121_() before emitting the quad.
            PoseStack pose = WorldEffectPose.copy(worldView);
            Vec3 view = camera.m_90583_();
            pose.m_85837_(Mth.m_14139_(partial, f_107209_, f_107212_) - view.f_82479_,
                    Mth.m_14139_(partial, f_107210_, f_107213_) - view.f_82480_,
                    Mth.m_14139_(partial, f_107211_, f_107214_) - view.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // Each cell is 1/16 wide, so frame 147 gives u = 3/16 and v = 9/16.
            float u = frame % 16 / 16F;
            float v = frame / 16 / 16F;
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), size, u, v, u + 0.0625F, v + 0.0625F, f_107227_, f_107228_,
                    f_107229_, f_107230_, m_6355_(partial));
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }
    }
}
