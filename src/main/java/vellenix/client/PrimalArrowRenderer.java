/*
 * Draws the primal arrow as a textured arrow model and adds a camera-facing glowing quad tinted by
 * its element. Both parts fade with the same alpha, which drops as the arrow spends ticks in the
 * ground. The model is built inside one saved pose, the glow inside a second, and the base entity
 * renderer runs last.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.PrimalArrowEntity;
import vellenix.content.ShardType;

public class PrimalArrowRenderer extends EntityRenderer<PrimalArrowEntity> {
    private static final ResourceLocation ARROW = ResourceLocation.parse("minecraft:textures/entity/projectiles/arrow.png");
    private static final ResourceLocation GLOW = ResourceLocation.parse("thaumcraft:textures/misc/wisp.png");

    public PrimalArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public ResourceLocation m_5478_(PrimalArrowEntity entity) {
        return ARROW;
    }

    public void m_7392_(PrimalArrowEntity arrow, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // Alpha is 1 at zero ground ticks and 0.5 at fifty, falling in a straight line.
        float alpha = (100 - arrow.groundTicks()) / 100.0F;
        pose.m_85836_();
        // Yaw and pitch are blended by the partial tick between the previous and current values,
        // so the model turns smoothly between ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partial, arrow.f_19859_, arrow.m_146908_()) - 90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partial, arrow.f_19860_, arrow.m_146909_())));
        float shake = arrow.f_36706_ - partial;
        // While the shake counter is above zero the arrow wobbles by a sine of it times its size,
        // so the swing fades as the counter runs out.
        if (shake > 0.0F) pose.m_252781_(Axis.f_252403_.m_252977_(-Mth.m_14031_(shake * 3.0F) * shake));
        pose.m_252781_(Axis.f_252529_.m_252977_(45.0F));
        // 0.05625 is 0.9 / 16, and the -4 shift follows the scale, so it is in those scaled units.
        pose.m_85841_(0.05625F, 0.05625F, 0.05625F);
        pose.m_252880_(-4.0F, 0.0F, 0.0F);
        VertexConsumer consumer = buffers.m_6299_(TCRenderTypes.lens(ARROW));
        for (int side = 0; side < 2; side++) {
            for (int corner = 0; corner < 4; corner++) {
                // The second side runs the corners in reverse, giving the back plate faces in both
                // windings.
                int index = side == 0 ? corner : 3 - corner;
                float y = index < 2 ? -2.0F : 2.0F;
                float z = index == 0 || index == 3 ? -2.0F : 2.0F;
                vertex(consumer, pose, -7.0F, y, z, corner == 0 || corner == 3 ? 0.0F : 0.15625F, corner < 2 ? 0.15625F : 0.3125F, alpha, light);
            }
        }
        for (int fin = 0; fin < 4; fin++) {
            // Each fin first turns the pose another 90 degrees, so the four fins end up spaced a
            // quarter turn apart around the shaft.
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            for (int corner = 0; corner < 4; corner++) {
                vertex(consumer, pose, corner == 0 || corner == 3 ? -8.0F : 8.0F, corner < 2 ? -2.0F : 2.0F, 0.0F, corner == 0 || corner == 3 ? 0.0F : 0.5F, corner < 2 ? 0.0F : 0.15625F, alpha, light);
            }
        }
        pose.m_85849_();
        pose.m_85836_();
        // The glow is rotated by an orientation from the dispatcher field, a separate transform
        // from the model's above.
        pose.m_252781_(f_114476_.m_253208_());
        int rgb = ShardType.values()[arrow.element()].tint();
        // frame picks a cell in a 4 by 4 sheet: frame 6 gives u = 2/4 = 0.5 and v = 1/4 = 0.25.
        int frame = arrow.f_19797_ % 16;
        float textureU = frame % 4 / 4.0F;
        float textureV = frame / 4 / 4.0F;
        // The quad spans 0.249375, just under a quarter, so it stays within one cell; element 5
        // uses a different render type from the rest, and light is fixed at 240.
        ClientFocusEffects.quad(buffers.m_6299_(arrow.element() == 5 ? TCRenderTypes.softParticle(GLOW) : TCRenderTypes.runes(GLOW)), pose.m_85850_().m_252922_(), 0.5F, textureU, textureV, textureU + 0.249375F, textureV + 0.249375F, (rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, alpha, 240);
        pose.m_85849_();
        super.m_7392_(arrow, yaw, partial, pose, buffers, light);
    }

    private static void vertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z, float u, float v, float alpha, int light) {
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(u, v).m_85969_(light).m_5752_();
    }
}
