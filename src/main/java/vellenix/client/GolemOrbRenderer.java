/*
 * Draws a golem orb as a camera-facing, pulsing sprite cut from an 8 by 8 particle sheet, then
 * calls the base renderer.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.GolemOrbEntity;

public class GolemOrbRenderer extends EntityRenderer<GolemOrbEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public GolemOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override public ResourceLocation m_5478_(GolemOrbEntity orb) { return TEXTURE; }

    @Override
    public void m_7392_(GolemOrbEntity orb, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // Rotating by the camera orientation keeps the quad facing the viewer.
        pose.m_252781_(f_114476_.m_253208_());
        // Steps through six columns, u from 1/8 to 6/8, one per tick; v picks row 6 for red orbs
        // and row 7 otherwise.
        float u = (1 + orb.f_19797_ % 6) / 8F;
        float v = orb.red() ? 6 / 8F : 7 / 8F;
        // The size pulses between 1.0 and 1.4.
        float scale = 1.2F + Mth.m_14031_(orb.f_19797_ / 5F) * 0.2F;
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.softParticles(TEXTURE)), pose.m_85850_().m_252922_(),
                0.5F * scale, u, v, u + 0.125F, v + 0.125F, 1F, 1F, 1F, 0.8F, 220);
        pose.m_85849_();
        super.m_7392_(orb, yaw, partial, pose, buffers, light);
    }
}
