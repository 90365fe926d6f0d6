/*
 * Draws an aspect orb as a camera-facing quad taken from a 16-frame strip of the particle sheet.
 * The quad is tinted with the aspect colour and shrinks as the orb ages, and its render type
 * depends on the aspect's blend factor.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import vellenix.content.AspectOrbEntity;

public class AspectOrbRenderer extends EntityRenderer<AspectOrbEntity> {
    private static final ResourceLocation PARTICLES = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public AspectOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.1F;
        f_114478_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(AspectOrbEntity entity) {
        return PARTICLES;
    }

    @Override
    public void m_7392_(AspectOrbEntity orb, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Turns the quad to face the camera.
        pose.m_252781_(f_114476_.m_253208_());
        // The scale falls from 0.4 at age 0 to 0.1 at maxAge; halfway through, for example, it is
        // 0.25.
        float scale = 0.1F + 0.3F * (orb.maxAge() - orb.age()) / orb.maxAge();
        pose.m_85841_(scale, scale, scale);
        // The frame advances every 25 ms of wall-clock time and cycles through 16 frames,
        // independent of game ticks.
        int frame = (int) ((System.nanoTime() / 25_000_000L) % 16);
        // Each frame is 1/16 of the sheet wide and uses the v band from 0.5 to 0.5625.
        float u0 = frame / 16.0F;
        float u1 = (frame + 1) / 16.0F;
        int color = orb.aspect().color();
        // The sky light bits are kept and block light is raised by 120, capped at 240; for
        // example, block light 60 becomes 180.
        int bright = (light & 0xFF0000) | Math.min(240, (light & 0xFF) + 120);
        VertexConsumer out = buffers.m_6299_(orb.aspect().blendFactor() == 771
                ? TCRenderTypes.orb(PARTICLES) : TCRenderTypes.runes(PARTICLES));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        int r = (color >> 16) & 255;
        int g = (color >> 8) & 255;
        int b = color & 255;
        // All four vertices use alpha 128; the quad spans x -0.5 to 0.5 and y -0.25 to 0.75, so it
        // sits mostly above the orb's origin.
        out.m_252986_(matrix, -0.5F, -0.25F, 0.0F).m_6122_(r, g, b, 128).m_7421_(u0, 0.5625F).m_85969_(bright).m_5752_();
        out.m_252986_(matrix, 0.5F, -0.25F, 0.0F).m_6122_(r, g, b, 128).m_7421_(u1, 0.5625F).m_85969_(bright).m_5752_();
        out.m_252986_(matrix, 0.5F, 0.75F, 0.0F).m_6122_(r, g, b, 128).m_7421_(u1, 0.5F).m_85969_(bright).m_5752_();
        out.m_252986_(matrix, -0.5F, 0.75F, 0.0F).m_6122_(r, g, b, 128).m_7421_(u0, 0.5F).m_85969_(bright).m_5752_();
        pose.m_85849_();
        // The base render runs after the pop, back in the entity's untransformed pose.
        super.m_7392_(orb, yaw, partial, pose, buffers, light);
    }
}
