/*
 * Renders the slime entity with an inner slime model and a second shell model drawn by an added
 * layer, both from one texture. Before drawing, the scale step stretches both models by the
 * entity's size and its interpolated squish.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.ThaumicSlimeEntity;

public class ThaumicSlimeRenderer extends MobRenderer<ThaumicSlimeEntity, SlimeModel<ThaumicSlimeEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("thaumcraft", "textures/models/tslime.png");

    public ThaumicSlimeRenderer(EntityRendererProvider.Context context) {
        super(context, new SlimeModel<>(context.m_174023_(ModelLayers.f_171241_)), .25F);
        // Built from a second model layer. The layer copies the parent model's properties into it,
        // then poses it with the same animation values as the parent before drawing.
        final SlimeModel<ThaumicSlimeEntity> shell = new SlimeModel<>(context.m_174023_(ModelLayers.f_171242_));
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource source, int light, ThaumicSlimeEntity entity, float animation, float animationSpeed, float partial, float age, float yaw, float pitch) {
                // Returns early when this entity check is true, so the shell is then not drawn.
                if (entity.m_20145_()) return;
                m_117386_().m_102624_(shell);
                shell.m_6839_(entity, animation, animationSpeed, partial);
                shell.m_6973_(entity, animation, animationSpeed, age, yaw, pitch);
                shell.m_7695_(pose, source.m_6299_(RenderType.m_110473_(TEXTURE)), light, LivingEntityRenderer.m_115338_(entity, 0), 1, 1, 1, 1);
            }
        });
    }

    public ResourceLocation m_5478_(ThaumicSlimeEntity entity) {
        return TEXTURE;
    }

    /**
     * size is the square root of slimeSize; squish is damped by size*0.25+1 and then turned into
     * reverse = 1/(squish+1). For slimeSize 4 and a raw squish of 0.5: size 2, squish 0.333,
     * reverse 0.75, giving x and z 1.6 and y 2.767. With no squish, all three axes are 2.1.
     */
    protected void m_7546_(ThaumicSlimeEntity entity, PoseStack pose, float tickDelta) {
        float size = (float) Math.sqrt(entity.slimeSize());
        float squish = Mth.m_14179_(tickDelta, entity.previousSquish, entity.squish) / (size * .25f + 1);
        float reverse = 1 / (squish + 1);
        pose.m_85841_(reverse * size + .1f, size / reverse + .1f, reverse * size + .1f);
    }
}
