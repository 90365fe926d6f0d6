/*
 * Keeps a private, capped list of glowing motes for the client level and drives them from Forge
 * client events instead of the vanilla particle engine. emit() decides which motes a block
 * position spawns and appends them through add(); tick() advances and prunes them at the start of
 * each client tick; render() draws them all in one batch after vanilla particles. Every entry
 * point first passes prepare(), which ties the shared list to one level held in current and
 * empties it when that level changes, and logout() empties it as well.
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
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class NitorParticles {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Shared by emit, tick and render; ordered oldest first because add() appends, and capped at
     * 2000 entries.
     */
    private static final List<Mote> PARTICLES = new ArrayList<>();
    /**
     * Level the motes in PARTICLES belong to; null until the first successful prepare() and again
     * after logout.
     */
    private static ClientLevel current;

    private NitorParticles() {
    }

    /**
     * Returns true only when level is the client level in f_91073_; if that differs from current,
     * the previous level's motes are discarded and current moves over, so no mote outlives its
     * level.
     */
    private static boolean prepare(Level level) {
        var minecraft = Minecraft.m_91087_();
        if (level == null || level != minecraft.f_91073_) {
            return false;
        }
        if (current != minecraft.f_91073_) {
            PARTICLES.clear();
            current = minecraft.f_91073_;
        }
        return true;
    }

    public static void emit(Level level, BlockPos pos, boolean base) {
        if (!prepare(level)) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        var center = Vec3.m_82512_(pos);
        // Cut-off radius is 50 blocks when m_91405_() is true and 25 otherwise; the squared camera
        // distance is compared with its square (2500 or 625), so a block 30 blocks away emits only
        // in the first case.
        int distance = Minecraft.m_91405_() ? 50 : 25;
        if (minecraft.f_91063_.m_109153_().m_90583_().m_82557_(center) > distance * distance) {
            return;
        }

        // Maps the particle setting to 2, 1 or 0; a higher value lowers the random bounds below,
        // so motes are rolled for more often.
        int quality = switch (minecraft.f_91066_.m_231929_().m_231551_()) {
            case ALL -> 2;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        // base spawns one kind-2 sparkle on every call; otherwise kinds 0 and 1 are rolled
        // independently and both may appear, with bounds 7 and 11 at quality 2 and 9 and 15 at
        // quality 0.
        if (base) {
            add(new Mote(current, center, 2));
        } else {
            if (level.f_46441_.m_188503_(9 - quality) == 0) {
                add(new Mote(current, center, 0));
            }
            if (level.f_46441_.m_188503_(15 - quality * 2) == 0) {
                add(new Mote(current, center, 1));
            }
        }
    }

    private static void add(Mote mote) {
        // When full, the oldest mote is evicted so the list stays at 2000 and a new mote always
        // gets in.
        if (PARTICLES.size() >= 2000) {
            PARTICLES.remove(0);
        }
        PARTICLES.add(mote);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing current too makes the next prepare() treat whatever level follows as new.
        PARTICLES.clear();
        current = null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Skips the END phase so motes advance once per tick, and skips while m_91104_() is true
        // so they freeze instead of expiring.
        if (event.phase != TickEvent.Phase.START || !prepare(Minecraft.m_91087_().f_91073_)
                || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        // Every mote is advanced before any is removed, so a mote that expires this tick still
        // gets its final step.
        PARTICLES.forEach(Particle::m_5989_);
        PARTICLES.removeIf(particle -> !particle.m_107276_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !prepare(Minecraft.m_91087_().f_91073_)) {
            return;
        }
        var buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        var layer = TCRenderTypes.runes(TEXTURE);
        var vertices = buffers.m_6299_(layer);
        for (var particle : PARTICLES) {
            particle.render(vertices, event.getCamera(), event.getPartialTick(), event.getPoseStack());
        }
        // Ending the layer here flushes the batched quads during AFTER_PARTICLES rather than
        // leaving them in the shared buffer source.
        buffers.m_109912_(layer);
    }

    /**
     * One mote: kinds 0 and 1 are drifting glows that differ in size, color and spread, kind 2 is
     * a short-lived sparkle.
     */
    private static class Mote extends Particle {
        private final float size;
        private final boolean sparkle;

        Mote(ClientLevel level, Vec3 pos, int kind) {
            super(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
            sparkle = kind == 2;
            // A random factor of 1 to 2 scaled by 0.5, 0.25 or 1 per kind; a draw of 0.5 gives 1.5
            // × 0.5 = 0.75 for kind 0.
            size = (f_107223_.m_188501_() * 0.5f + 0.5f) * 2 * (kind == 0 ? 0.5f : kind == 1 ? 0.25f : 1);
            // Sparkles last 9; others get 36 divided by 0.7 to 1.0, roughly 36 to 51.
            f_107225_ = sparkle ? 9 : (int) (36 / (f_107223_.m_188500_() * 0.3 + 0.7));
            f_107226_ = sparkle ? 0.05f : kind == 0 ? -0.025f : -0.02f;
            f_107219_ = !sparkle;
            f_172258_ = sparkle ? 0.908f : 0.98f;
            m_107250_(sparkle ? 0.01f : 0.1f, sparkle ? 0.01f : 0.1f);
            if (sparkle) {
                f_107227_ = 0.8f + f_107223_.m_188501_() * 0.2f;
                f_107228_ = 0.8f + f_107223_.m_188501_() * 0.2f;
                f_107229_ = 0.8f + f_107223_.m_188501_() * 0.2f;
                // The difference of two draws lies between -1 and 1; divided by 3 and by the
                // lifetime of 9, each component stays under about 0.037 in magnitude.
                f_107215_ = (f_107223_.m_188501_() - f_107223_.m_188501_()) / 3 / f_107225_;
                f_107216_ = (f_107223_.m_188501_() - f_107223_.m_188501_()) / 3 / f_107225_;
                f_107217_ = (f_107223_.m_188501_() - f_107223_.m_188501_()) / 3 / f_107225_;
            } else {
                f_107227_ = kind == 0 ? 0.7f + f_107223_.m_188501_() * 0.3f : 0.5f + f_107223_.m_188501_() * 0.3f;
                f_107228_ = kind == 0 ? 0.2f : 0.5f + f_107223_.m_188501_() * 0.3f;
                f_107229_ = 0.2f;
                double spread = kind == 0 ? 0.4 : 0.2;
                // Only two velocity components are set here, each within half the spread either
                // way and divided by the lifetime.
                f_107215_ = (f_107223_.m_188500_() - 0.5) * spread / f_107225_;
                f_107217_ = (f_107223_.m_188500_() - 0.5) * spread / f_107225_;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer vertices, Camera camera, float partialTick) {
            // Starts from an identity pose, so placement comes only from the camera-relative
            // translate inside render().
            render(vertices, camera, partialTick, new PoseStack());
        }

        private void render(VertexConsumer vertices, Camera camera, float partialTick, PoseStack pose) {
            // The push here and the pop at the end leave the caller's pose unchanged.
            pose.m_85836_();
            var eye = camera.m_90583_();
            // Blends previous and current position by partialTick and subtracts the camera
            // position to get a camera-relative offset.
            pose.m_85837_(
                    Mth.m_14139_(partialTick, f_107209_, f_107212_) - eye.f_82479_,
                    Mth.m_14139_(partialTick, f_107210_, f_107213_) - eye.f_82480_,
                    Mth.m_14139_(partialTick, f_107211_, f_107214_) - eye.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // Sparkles step through texture frames every 3 units of f_107224_ via integer
            // division; at 7, 7 / 3 = 2 gives u0 = 2 / 16 = 0.125.
            float u0 = sparkle ? (f_107224_ / 3) % 4 / 16f : 0;
            // Shrinks linearly from full size to zero over the lifetime; halfway through, the quad
            // is half its starting size.
            float current = size * (sparkle ? 0.1f : 0.5f) * (float) (f_107225_ - f_107224_) / f_107225_;
            ClientFocusEffects.quad(
                    vertices, pose.m_85850_().m_252922_(), current,
                    u0, sparkle ? 0.25f : 0.875f,
                    u0 + (sparkle ? 0.0624375f : 0.125f), sparkle ? 0.3124375f : 1,
                    f_107227_, f_107228_, f_107229_, sparkle ? 1 : 0.5f, 240);
            pose.m_85849_();
        }
    }
}
