/*
 * Renders a golem's fishing bobber as a single textured quad. When the bobber has a fisher, it
 * also draws a sagging line from the bobber to a point beside that fisher. The line's points are
 * relative to the bobber's blended position. The base renderer's method runs last.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import vellenix.content.GolemBobberEntity;

public class GolemBobberRenderer extends EntityRenderer<GolemBobberEntity>
{
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("minecraft:textures/entity/fishing_hook.png");

    public GolemBobberRenderer(EntityRendererProvider.Context context)
    {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(GolemBobberEntity entity)
    {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GolemBobberEntity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light)
    {
        pose.m_85836_();
        pose.m_252781_(f_114476_.m_253208_());
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.sharpTranslucent(TEXTURE)), pose.m_85850_().m_252922_(), 0.25F, 0.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F, light);
        pose.m_85849_();
        LivingEntity fisher = entity.fisher();
        if (fisher != null)
        {
            // The constant converts the blended body angle from degrees to radians.
            float facing = Mth.m_14179_(partialTicks, fisher.f_20884_, fisher.f_20883_) * 0.017453292F;
            double sin = Mth.m_14031_(facing);
            double cos = Mth.m_14089_(facing);
            // The end point is shifted 0.25 sideways and 0.7 along the facing direction. At facing
            // 0 that is x - 0.25 and z + 0.7.
            double handX = Mth.m_14139_(partialTicks, fisher.f_19854_, fisher.m_20185_()) - cos * 0.25 - sin * 0.7;
            // Raised by fisher.m_20192_() and lowered by 0.4.
            double handY = Mth.m_14139_(partialTicks, fisher.f_19855_, fisher.m_20186_()) + fisher.m_20192_() - 0.4;
            double handZ = Mth.m_14139_(partialTicks, fisher.f_19856_, fisher.m_20189_()) - sin * 0.25 + cos * 0.7;
            float dx = (float) (handX - Mth.m_14139_(partialTicks, entity.f_19854_, entity.m_20185_()));
            // Subtracting 0.25 offsets the 0.25 added to every y below. The line starts 0.25 above
            // the bobber origin, and its last point lands exactly at handY.
            float dy = (float) (handY - Mth.m_14139_(partialTicks, entity.f_19855_, entity.m_20186_()) - 0.25);
            float dz = (float) (handZ - Mth.m_14139_(partialTicks, entity.f_19856_, entity.m_20189_()));
            VertexConsumer vertices = buffers.m_6299_(RenderType.m_269399_(1.0));
            // Seventeen points in steps of 1/16, from fraction 0 at the bobber to 1 at the fisher.
            for (int index = 0; index <= 16; index++)
            {
                float fraction = index / 16.0F;
                // The curve y = dy*(f*f + f)/2 + 0.25 meets a straight line at both ends but sags
                // between them. For dy = 2, the point at f = 0.5 is at 1.0 instead of 1.25, while
                // x and z stay linear.
                vertices.m_252986_(pose.m_85850_().m_252922_(), dx * fraction, dy * (fraction * fraction + fraction) * 0.5F + 0.25F, dz * fraction)
                    .m_6122_(0, 0, 0, 255).m_5752_();
            }
        }
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }
}
