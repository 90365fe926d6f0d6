/*
 * Draws a wavy beam from a ritualist cleric's raised body to a point above its ritualHome block,
 * as a chain of short crossed quads. The segment count scales with the link length and the client
 * golemLinkQuality setting, and a quality of 0 skips the beam. Vertices are placed relative to the
 * cleric's interpolated position, which matches the pose stack the entity renderer passes in.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;
import vellenix.content.CultistClericEntity;

class CultistRitualBeam {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/misc/wispy.png");

    private CultistRitualBeam() {
    }

    static void render(CultistClericEntity cleric, float lift, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        int quality = TCConfig.CLIENT.golemLinkQuality();
        if (quality == 0) {
            return;
        }
        // Interpolates between the previous and current coordinates by partial so the beam stays
        // attached to the smoothly drawn entity.
        Vec3 location = new Vec3(Mth.m_14139_(partial, cleric.f_19790_, cleric.m_20185_()),
                Mth.m_14139_(partial, cleric.f_19791_, cleric.m_20186_()),
                Mth.m_14139_(partial, cleric.f_19792_, cleric.m_20189_()));
        // The target sits at the block's horizontal center and 1.5 above its corner.
        Vec3 effigy = Vec3.m_82528_(cleric.ritualHome()).m_82520_(0.5D, 1.5D, 0.5D);
        Vec3 clericPoint = location.m_82520_(0.0D, cleric.m_20192_() * 1.2D + lift, 0.0D);
        Vec3 link = clericPoint.m_82546_(effigy);
        float length = (float) link.m_82553_();
        // Rounded length times half the quality: a 10-block link gives 10 segments at quality 2
        // and 20 at quality 4. Zero or non-finite counts return early.
        float segments = Math.round(length) * (quality / 2.0F);
        if (segments <= 0.0F || !Float.isFinite(segments)) {
            return;
        }
        // Capping at 8192 bounds the vertex count for very long links.
        segments = Math.min(8192.0F, segments);
        // During the cleric's first 10 ticks only that fraction of segments is drawn, so the beam
        // grows out from the effigy; at tick 5 with 20 segments, 10 are drawn.
        int rendered = (int) (segments * Math.min(cleric.f_19797_, 10) / 10.0F);
        // The long division happens first, so time advances in whole 30 ms steps that scroll the
        // texture and move the noise.
        float gameTime = System.nanoTime() / 30_000_000L;
        VertexConsumer vertices = buffers.m_6299_(TCRenderTypes.worldTranslucent(TEXTURE));
        // Beam start relative to the rendered entity
        Vec3 origin = effigy.m_82546_(location);
        Vec3 previous = origin;
        float previousV = length + gameTime * 0.03F;
        for (int segment = 1; segment <= rendered; ++segment) {
            // fade is 0 at both ends and 1 at the midpoint, so the noise vanishes at the endpoints
            // and peaks halfway.
            float percent = segment / segments;
            float fade = 1.0F - Math.abs(segment - segments / 2.0F) / (segments / 2.0F);
            // variance falls along the beam and over time, so the sine noise travels along it. The
            // cleric's coordinates modulo 16 give each cleric its own waveform.
            float variance = length * (1.0F - percent) * quality / 2.0F - gameTime % 32767.0F / 5.0F;
            Vec3 noise = new Vec3(Mth.m_14031_((float) (cleric.m_20189_() % 16.0D + variance) / 4.0F),
                    Mth.m_14031_((float) (cleric.m_20185_() % 16.0D + variance) / 3.0F),
                    Mth.m_14031_((float) (cleric.m_20186_() % 16.0D + variance) / 2.0F))
                    .m_82490_(0.5F * fade);
            Vec3 current = origin.m_82549_(link.m_82549_(noise).m_82490_(percent));
            float currentV = length * (1.0F - percent) + gameTime * 0.03F;
            // Two quads per segment, 0.5 wide on y and on x, give the beam thickness from more
            // viewing angles.
            for (Vec3 width : new Vec3[]{new Vec3(0.0D, 0.25D, 0.0D), new Vec3(0.25D, 0.0D, 0.0D)}) {
                vertex(vertices, pose, previous.m_82546_(width), previousV, 1.0F, light);
                vertex(vertices, pose, previous.m_82549_(width), previousV, 0.0F, light);
                vertex(vertices, pose, current.m_82549_(width), currentV, 0.0F, light);
                vertex(vertices, pose, current.m_82546_(width), currentV, 1.0F, light);
            }
            // Each segment's end becomes the next segment's start, so the strip has no gaps.
            previous = current;
            previousV = currentV;
        }
    }

    /**
     * Applies a fixed dim purple tint at 0.8 alpha. The along-beam value goes into the first
     * texture coordinate and the 0 or 1 edge value into the second.
     */
    private static void vertex(VertexConsumer vertices, PoseStack pose, Vec3 position, float v,
            float u, int light) {
        vertices.m_252986_(pose.m_85850_().m_252922_(), (float) position.f_82479_,
                (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(2.0F / 30.0F, 0.0F, 2.0F / 30.0F, 0.8F).m_7421_(v, u)
                .m_85969_(light).m_5752_();
    }
}
