/*
 * Draws short-lived, jagged coloured beams in the client world. emit() adds an Arc to the shared
 * list, tick() ages and removes arcs at the end of each client tick, and render() draws every
 * stored arc after particles. The static list and the current-level field are shared by all three
 * methods, and both are reset whenever the client's level changes. An arc survives about two
 * unpaused ticks: on the first tick its age goes from 0 to 1, and on the second tick 1 >= 1
 * removes it.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EldritchArcEffects {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/beamh.png");
    private static final ArrayList<Arc> ARCS = new ArrayList<>();
    private static ClientLevel current;

    public static void emit(Level level, Vec3 from, Vec3 to, float r, float g, float b, float height) {
        Minecraft mc = Minecraft.m_91087_();
        // Arcs are ignored unless they belong to the current client level and their endpoints are
        // at least 1e-9 apart by m_82557_.
        if (level != mc.f_91073_ || !(level instanceof ClientLevel client) || from.m_82557_(to) < 1.0E-9) return;
        if (current != client) { ARCS.clear(); current = client; }
        // Capped at 2000 arcs; once the cap is reached, the oldest arc is dropped before the new
        // one is added.
        if (ARCS.size() >= 2000) ARCS.remove(0);
        ARCS.add(new Arc(level, from, to, r, g, b, height));
        ClientFocusEffects.arcEndpoint(level, to, r, g, b);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // The level check runs before the pause check, so changing level clears the arcs even
        // while the game is paused.
        if (current != mc.f_91073_) { ARCS.clear(); current = mc.f_91073_; }
        if (mc.m_91104_()) return;
        ARCS.removeIf(arc -> arc.age++ >= 1);
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) return;
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softParticles(TEXTURE); VertexConsumer out = buffers.m_6299_(type);
        PoseStack pose = event.getPoseStack(); Vec3 camera = event.getCamera().m_90583_();
        for (Arc arc : ARCS) {
            // Arc points are stored relative to their origin, so each arc is translated by origin
            // minus the camera position.
            pose.m_85836_(); Vec3 offset = arc.origin.m_82546_(camera); pose.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
            // Two crossed ribbons per segment
            for (Vec3 width : new Vec3[] { new Vec3(0, .25, 0), new Vec3(.25, 0, .25) })
                for (int i = 1; i < arc.points.size(); i++) {
                    Vec3 first = arc.points.get(i - 1), second = arc.points.get(i);
                    Vec3[] corners = { first.m_82546_(width), first.m_82549_(width), second.m_82549_(width), second.m_82546_(width) };
                    // The first two corners sit on the earlier point and the last two on the later
                    // one. For segment i=3, u is 2/length and then 3/length, where length is the
                    // world distance and not the point count. v is 1 on the minus-offset edge and
                    // 0 on the plus-offset edge.
                    for (int j = 0; j < 4; j++) { Vec3 at = corners[j]; float u = (j < 2 ? i - 1 : i) / arc.length, v = j == 0 || j == 3 ? 1 : 0;
                        out.m_252986_(pose.m_85850_().m_252922_(), (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_).m_85950_(arc.r, arc.g, arc.b, .8F).m_7421_(u, v).m_85969_(200).m_5752_(); }
                }
            pose.m_85849_();
        }
        // Submits the whole batch at once, after every arc has been written.
        buffers.m_109912_(type);
    }

    private static class Arc {
        final Vec3 origin; final ArrayList<Vec3> points = new ArrayList<>(); final float r, g, b, length; int age;
        // Builds a jittered ballistic path from origin to end, relative to origin
        Arc(Level level, Vec3 origin, Vec3 end, float r, float g, float b, double height) {
            this.origin = origin; this.r = r; this.g = g; this.b = b; Vec3 target = end.m_82546_(origin); length = (float) target.m_82553_();
            // peak is height plus any upward rise, vy = sqrt(peak*0.115), and ds sets how far the
            // horizontal velocity is divided down. For example, height 1 and target (4,0,0) give
            // peak 1, vy ≈ 0.339 and ds 4, so the velocity is about (0.339, 0.339, 0).
            double horizontal = target.m_165924_(), peak = height + Math.max(0, target.f_82480_), vy = Math.sqrt(Math.max(0, peak * .115));
            double ds = 2 * (peak + Math.sqrt(Math.max(0, peak * (peak - target.f_82480_)))); Vec3 velocity = horizontal > 1.0E-9 && ds > 1.0E-9
                    ? new Vec3(target.f_82479_ * vy / ds, vy, target.f_82481_ * vy / ds) : target; double step = velocity.m_82556_(); Vec3 point = Vec3.f_82478_; points.add(point);
            // Takes at most 50 steps while the squared distance left is above the squared step
            // length. Each stored point gets a jitter made from differences of level random draws
            // scaled by 0.25, while the path itself keeps following the smooth point. A constant
            // downward pull is added to the velocity on every step.
            for (int i = 0; i < 50 && point.m_82557_(target) > step; i++) { point = point.m_82549_(velocity);
                points.add(point.m_82520_((level.f_46441_.m_188500_() - level.f_46441_.m_188500_()) * .25,
                        (level.f_46441_.m_188500_() - level.f_46441_.m_188500_()) * .25, (level.f_46441_.m_188500_() - level.f_46441_.m_188500_()) * .25));
                velocity = velocity.m_82520_(0, -0.06052631578947369, 0); }
            points.add(target);
        }
    }

    private EldritchArcEffects() {}
}
