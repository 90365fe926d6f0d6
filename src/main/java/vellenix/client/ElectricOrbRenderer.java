/*
 * Renders a ShockOrbEntity as one pulsing quad from the shared particle sheet, stepping through
 * six cells as the entity's tick counter advances.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.ShockOrbEntity;

public class ElectricOrbRenderer extends EntityRenderer<ShockOrbEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public ElectricOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0;
    }

    @Override
    public ResourceLocation m_5478_(ShockOrbEntity entity) {
        return TEXTURE;
    }

    /**
     * Scale swings 1.2 ± 0.2 with entity.f_19797_ over about 31 ticks (2π × 5). u picks cell 1 to
     * 6 in eighths: a counter of 7 gives (1 + 1) / 8 = 0.25. The push/pop pair keeps the rotation
     * and scale from reaching later renders.
     */
    @Override
    public void m_7392_(ShockOrbEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252781_(f_114476_.m_253208_());
        float scale = 1.2f + (float) Math.sin(entity.f_19797_ / 5.0F) * 0.2f;
        pose.m_85841_(scale, scale, scale);
        float u = (1 + entity.f_19797_ % 6) / 8f;
        VertexConsumer consumer = buffers.m_6299_(TCRenderTypes.runes(TEXTURE));
        ClientFocusEffects.quad(consumer, pose.m_85850_().m_252922_(), 0.5f, u, 0.875f, u + 0.125f,
            1f, 1f, 1f, 1f, 0.8f, 220);
        pose.m_85849_();
    }
}
