/*
 * Draws a golem entity on the client through MobRenderer, using a GolemModel and a 0.25 shadow
 * radius. The constructor adds one render layer. Unless m_20145_ is true, that layer draws the
 * badges, accessories, bucket, fishing rod and carried item in turn. It then draws a damage
 * overlay whose last colour argument grows as m_21223_ falls below m_21233_. The texture depends
 * on the golem's configuration, and the body setup adds a tilt that follows the walk animation.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.GolemEntity;

public class GolemRenderer extends MobRenderer<GolemEntity, GolemModel> {
    private static final ResourceLocation DAMAGE =
            ResourceLocation.parse("thaumcraft:textures/models/golem_damage.png");
    public GolemRenderer(EntityRendererProvider.Context context) {
        super(context, new GolemModel(), 0.25F);
        m_115326_(new RenderLayer<>(this) {
            private final GolemAccessories accessories = new GolemAccessories();
            @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                    GolemEntity entity, float walk, float amount, float partial, float age,
                    float yaw, float pitch) {
                if (entity.m_20145_()) return;
                GolemBadges.render(entity, pose, buffers, light);
                accessories.render(entity, m_117386_(), pose, buffers, light,
                        walk, amount, partial);
                GolemBucketRenderer.render(entity, pose, buffers, light);
                GolemFishingRodRenderer.render(entity, m_117386_(), pose, buffers, light);
                GolemCarriedItemRenderer.render(entity, pose, buffers, light);

                // This is the missing fraction: an m_21223_ of 15 out of an m_21233_ of 20 gives
                // 0.25. A zero m_21233_ gives NaN or negative infinity, and the next test rejects
                // both.
                float damage = 1.0F - entity.m_21223_() / entity.m_21233_();
                if (!(damage > 0.0F)) return;
                // The push and pop keep the 0.4 scale from reaching anything drawn after this
                // layer.
                pose.m_85836_();
                pose.m_85841_(0.4F, 0.4F, 0.4F);
                m_117386_().m_142109_().m_104306_(pose,
                        buffers.m_6299_(RenderType.m_110473_(DAMAGE)),
                        light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, damage);
                pose.m_85849_();
            }
        });
    }

    @Override public ResourceLocation m_5478_(GolemEntity entity) {
        // A block appearance switches to the atlas TextureAtlas.f_118259_; otherwise the texture
        // named in the configuration's properties is used.
        return entity.configuration().blockAppearance() != null
                ? TextureAtlas.f_118259_ : entity.configuration().properties().texture();
    }

    @Override protected void m_7523_(GolemEntity entity, PoseStack pose, float age, float yaw,
            float partial) {
        super.m_7523_(entity, pose, age, yaw, partial);
        if (entity.f_267362_.m_267731_() >= 0.01F) {
            float walk = entity.f_267362_.m_267756_()
                    - entity.f_267362_.m_267731_() * (1.0F - partial) + 6.0F;
            // Folds walk into a triangle wave in [-1, 1] with period 13: walk 0 gives 1, walk 6.5
            // gives -1 and walk 13 gives 1 again, so the rotation swings between 6.5 and -6.5.
            float triangle = (Math.abs(walk % 13.0F - 6.5F) - 3.25F) / 3.25F;
            pose.m_252781_(Axis.f_252403_.m_252977_(6.5F * triangle));
        }
    }
}
