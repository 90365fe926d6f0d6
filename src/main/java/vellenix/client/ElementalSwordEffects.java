/*
 * Draws short spiralling particle trails around a player on the client. emit queues five Spiral
 * entries at the player's mid-height and, when the player is on the ground, spawns one extra
 * particle moving in a random horizontal direction. tick ages spirals and drops them at the end of
 * each client tick. render draws every live spiral once per frame at the after-particles stage.
 * emit and tick both clear the shared SPIRALS list whenever the client world object changes, so
 * entries never outlive their world.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ElementalSwordEffects {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    private static final ArrayList<Spiral> SPIRALS = new ArrayList<>();
    /**
     * World the queued spirals belong to; while it is null, render draws nothing.
     */
    private static ClientLevel current;

    /**
     * One particle that travels over a sphere of radius 1.5 around center and is never drawn below
     * floor + 0.1.
     */
    private static class Spiral {
        final Vec3 center;
        final int floor;
        final int start;
        final int lifetime;
        final float size;
        int age;

        Spiral(Player player, int floor) {
            this.center = new Vec3(player.m_20185_(),
                    player.m_20191_().f_82289_ + player.m_20206_() / 2f,
                    player.m_20189_());
            this.floor = floor;
            // A random start angle of 0 to 359 degrees, a size in [1, 2) and a lifetime of 20 to
            // 29 ticks keep the five spirals from one call apart.
            this.start = player.m_217043_().m_188503_(360);
            this.size = (player.m_217043_().m_188501_() * .5f + .5f) * 2f;
            this.lifetime = 20 + player.m_217043_().m_188503_(10);
        }
    }

    public static void emit(Player player) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Players in another world are ignored, so spirals are only added for the loaded world.
        if (player.m_9236_() != minecraft.f_91073_) {
            return;
        }
        if (current != minecraft.f_91073_) {
            SPIRALS.clear();
            current = minecraft.f_91073_;
        }

        // On the ground, the floor is the block under the feet; in the air it is two blocks below,
        // with the int cast truncating toward zero.
        int floor = player.m_20096_() ? Mth.m_14107_(player.m_20191_().f_82289_)
                : (int) (player.m_20191_().f_82289_ - 2);
        for (int i = 0; i < 5; i++) {
            SPIRALS.add(new Spiral(player, floor));
        }

        if (player.m_20096_()) {
            // Random angle in radians; the particle gets a horizontal speed of 0.2 in that
            // direction and no vertical speed.
            float angle = (player.m_217043_().m_188501_() * 360f) / 180f * (float) Math.PI;
            player.m_9236_().m_7106_(ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20191_().f_82289_ + .1f, player.m_20189_(),
                    -Mth.m_14031_(angle) / 5, 0, Mth.m_14089_(angle) / 5);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (current != minecraft.f_91073_) {
            SPIRALS.clear();
            current = minecraft.f_91073_;
        }
        // Spirals do not age while m_91104_ is true or while no world is loaded.
        if (current == null || minecraft.m_91104_()) {
            return;
        }
        // Age is compared before it is incremented, so a spiral with lifetime 20 is drawn at ages
        // 0 through 20 and removed on the tick when the check finds age 20.
        SPIRALS.removeIf(spiral -> spiral.age++ >= spiral.lifetime);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) {
            return;
        }

        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softTranslucent(TEXTURE);
        VertexConsumer out = buffers.m_6299_(type);
        PoseStack pose = event.getPoseStack();
        Camera camera = event.getCamera();

        for (Spiral spiral : SPIRALS) {
            // Progress runs from 0 to about 1 over the lifetime: longitude turns through two full
            // circles while latitude moves from 90 to -90 degrees.
            float progress = (spiral.age + event.getPartialTick()) / spiral.lifetime;
            float longitude = (spiral.start + 720f * progress) / 180f * (float) Math.PI;
            float latitude = (90f - 180f * progress) / 180f * (float) Math.PI;
            // At progress 0 the point sits 1.5 below the centre, at 0.5 it lies on the equator 1.5
            // out, and at 1 it is 1.5 above, so the trail winds upward.
            Vec3 position = spiral.center.m_82520_(
                    -Mth.m_14031_(longitude) * Mth.m_14089_(latitude) * 1.5,
                    -Mth.m_14031_(latitude) * 1.5,
                    Mth.m_14089_(longitude) * Mth.m_14089_(latitude) * 1.5);
            // Keeps the particle above the floor level chosen in emit.
            position = new Vec3(position.f_82479_, Math.max(position.f_82480_, spiral.floor + .1f), position.f_82481_);
            Vec3 offset = position.m_82546_(camera.m_90583_());

            pose.m_85836_();
            pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // The frame steps from 1 to 5 over the lifetime and selects a cell 1/16 wide in the
            // top row of the texture.
            int frame = (int) (1f + spiral.age / (float) spiral.lifetime * 4f);
            float u = frame / 16f;
            float dimension = 0.0624375f;
            // Alpha fades as age rises: with lifetime 20 it is 0.66 × 21/20 ≈ 0.69 at age 0 and
            // 0.033 at age 20. Light is sampled at the spiral's centre block.
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), .15f * spiral.size,
                    u, 0f, u + dimension, dimension, 0.8666667f, 0.8666667f, 0.8666667f,
                    .66f * Math.max(0f, (spiral.lifetime - spiral.age + 1f) / spiral.lifetime),
                    LevelRenderer.m_109541_(current, BlockPos.m_274446_(spiral.center)));
            pose.m_85849_();
        }
        // Flushed once, after every spiral has been written to the shared consumer.
        buffers.m_109912_(type);
    }
}
