/*
 * Keeps a short-lived list of rune flashes for the client's current level and draws them as
 * textured quads. hit adds one flash near the struck point on the struck face, with a random
 * lifetime, rotation and size. The tick handler fades each flash in and out and drops it once its
 * age passes its lifetime. The render handler draws the remaining flashes after particles,
 * stepping through sixteen texture frames as they age. All three handlers share the static list
 * and the tracked level, and the list is emptied whenever the level seen differs from the tracked
 * one, and on logout.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.WardParticleGeometry;

/// Client-only rune flashes drawn where a warded block is hit.
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WardEffects {
    /**
     * Flashes are kept oldest first: hit appends, tick ages and removes them, and render draws
     * them. The list never holds more than 256 entries.
     */
    private static final List<Flash> FLASHES = new ArrayList<>();
    /**
     * Level the listed flashes belong to. A change of level clears the list, so flashes from one
     * world are never drawn in another.
     */
    private static ClientLevel current;

    private WardEffects() {
    }

    public static void hit(Level level, BlockHitResult hit) {
        // Hits from any level other than the client's current one are ignored, so no flash is
        // recorded for another level.
        if (level != Minecraft.m_91087_().f_91073_)
            return;
        if (current != level) {
            FLASHES.clear();
            current = (ClientLevel) level;
        }
        RandomSource random = level.f_46441_;
        // Position of the hit relative to the block's corner, so each axis normally lies between 0
        // and 1.
        Vec3 local = hit.m_82450_().m_82546_(Vec3.m_82528_(hit.m_82425_()));
        Direction face = hit.m_82434_();
        Flash flash = new Flash();
        flash.face = face;
        // The axis along the face normal gets no offset. Each other axis is pulled to local minus
        // 0.6 plus up to 0.2 of jitter, then clamped to ±0.4 from the block centre. Example: local
        // 0.9 with a jitter of 0.1 gives 0.4, which stays at 0.4.
        flash.center = Vec3.m_82512_(hit.m_82425_()).m_82520_(
                face.m_122429_() != 0 ? 0 : Mth.m_14008_(local.f_82479_ - 0.6 + random.m_188501_() * 0.2, -0.4, 0.4),
                face.m_122430_() != 0 ? 0 : Mth.m_14008_(local.f_82480_ - 0.6 + random.m_188501_() * 0.2, -0.4, 0.4),
                face.m_122431_() != 0 ? 0 : Mth.m_14008_(local.f_82481_ - 0.6 + random.m_188501_() * 0.2, -0.4, 0.4));
        // Lifetime is 12 to 16 ticks, and rotation is 0 to 359.
        flash.lifetime = 12 + random.m_188503_(5);
        flash.rotation = random.m_188503_(360);
        flash.size = (float) (1.4 + random.m_188583_() * 0.3);
        // Once the cap is reached, the oldest flash is dropped to make room.
        if (FLASHES.size() >= 256)
            FLASHES.remove(0);
        FLASHES.add(flash);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLASHES.clear();
        current = null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Flashes age only in the START phase, and not at all while the second check holds.
        if (event.phase != TickEvent.Phase.START || Minecraft.m_91087_().m_91104_())
            return;
        if (current != Minecraft.m_91087_().f_91073_) {
            FLASHES.clear();
            current = Minecraft.m_91087_().f_91073_;
        }
        FLASHES.removeIf(flash -> {
            float fade = flash.lifetime / 5F;
            // Alpha ramps up over the first fifth of the lifetime, then falls linearly. Example
            // with lifetime 15: fade is 3, so age 0 gives 0, age 3 gives 1, age 4 gives 11/15, and
            // age 15 gives 0.
            flash.alpha = flash.age <= fade ? flash.age / fade : (float) (flash.lifetime - flash.age) / flash.lifetime;
            // The age is compared before it is incremented, so a flash is removed on the tick its
            // age reaches its lifetime.
            return flash.age++ >= flash.lifetime;
        });
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing happens only in the after-particles stage, and only for the tracked level.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null
                || current != Minecraft.m_91087_().f_91073_)
            return;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        for (Flash flash : FLASHES) {
            // The partial tick is added so the frame choice advances smoothly between ticks.
            float age = flash.age + event.getPartialTick();
            float alpha = flash.alpha;
            Vec3 center = flash.center.m_82546_(camera);
            pose.m_85836_();
            pose.m_85837_(center.f_82479_, center.f_82480_, center.f_82481_);
            pose.m_252931_(WardParticleGeometry.transform(flash.face, flash.rotation));
            // Frame index grows with age and is capped at 15. Example: age 7.5 with lifetime 15
            // gives frame 7.
            RenderType type = TCRenderTypes.runes(ResourceLocation.parse("thaumcraft:textures/models/hemis"
                    + Math.min(15, (int) (15F * age / flash.lifetime)) + ".png"));
            // The quad is drawn with half the flash alpha and a fixed value of 240 as the final
            // argument.
            ClientFocusEffects.quad(buffers.m_6299_(type), pose.m_85850_().m_252922_(), flash.size * 0.5F, 1F, 1F, 0F, 0F, 1F,
                    1F, 1F, alpha / 2F, 240);
            pose.m_85849_();
            // Each flash's batch is flushed straight away, because each flash may use a different
            // texture frame.
            buffers.m_109912_(type);
        }
    }

    /**
     * alpha starts at 1, so a flash added since the last tick draws fully opaque until tick
     * recomputes it.
     */
    private static class Flash {
        Vec3 center;
        Direction face;
        int age;
        int lifetime;
        int rotation;
        float size;
        float alpha = 1F;
    }
}
