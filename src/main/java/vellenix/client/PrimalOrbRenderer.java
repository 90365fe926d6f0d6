/*
 * Renders a primal orb entity as a burst of twelve coloured rays around its origin plus an
 * animated sprite turned toward the camera. The rays come from a Random seeded with the entity's
 * m_19879_ value, so their directions and sizes repeat from frame to frame while one rotation
 * advances with f_19797_. Each part is drawn between a push and a pop of the caller's pose stack,
 * then the superclass render runs.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import vellenix.content.PrimalOrbEntity;

public class PrimalOrbRenderer extends EntityRenderer<PrimalOrbEntity> {
    private static final ResourceLocation ATLAS = ResourceLocation.parse(
            "thaumcraft:textures/misc/particles.png");
    private static final int[] COLORS = {
            0xFFFF7E, 0xFF3C01, 0x0090FF, 0x00A000, 0xEECCFF, 0x555577
    };

    public PrimalOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PrimalOrbEntity entity) {
        return ATLAS;
    }

    @Override
    public void m_7392_(
            PrimalOrbEntity entity, float yaw, float partialTicks, PoseStack pose,
            MultiBufferSource buffers, int light
    ) {
        // Seeding from the entity keeps each orb's ray set the same every frame.
        Random random = new Random(entity.m_19879_());
        VertexConsumer rays = buffers.m_6299_(TCRenderTypes.PRIMAL_RAYS);
        pose.m_85836_();
        // Rotations stack across iterations with no push per ray, so each ray's turn builds on all
        // earlier ones.
        for (int i = 0; i < 12; i++) {
            pose.m_252781_(Axis.f_252529_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(random.nextFloat() * 360.0F));
            // This last twist advances a full turn every 80 ticks of f_19797_.
            pose.m_252781_(Axis.f_252403_.m_252977_(
                    random.nextFloat() * 360.0F + entity.f_19797_ / 80.0F * 360.0F));
            // Size grows with f_19797_ up to 10 and then stops: at 10 the length is 5 to 25
            // divided by 30, about 0.17 to 0.83, and the width 0.1 to 0.3.
            float length = (5.0F + random.nextFloat() * 20.0F)
                    * Math.min(entity.f_19797_, 10) / 300.0F;
            float width = (1.0F + random.nextFloat() * 2.0F)
                    * Math.min(entity.f_19797_, 10) / 300.0F;
            // Three tips on a circle of radius width, 120 degrees apart at height length, forming
            // a thin pyramid with the origin.
            float[][] tips = {
                    {-0.866F * width, length, -0.5F * width},
                    {0.866F * width, length, -0.5F * width},
                    {0.0F, length, width}
            };
            // Each pair of consecutive rays shares one of the six colours.
            int color = COLORS[i / 2];
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Each face joins an opaque white vertex at the origin with two tips in the ray colour
            // at alpha 0, so the ray fades toward its end; the index pair wraps from 2 back to 0.
            for (int triangle = 0; triangle < 3; triangle++) {
                rays.m_252986_(matrix, 0.0F, 0.0F, 0.0F)
                        .m_6122_(255, 255, 255, 255).m_5752_();
                for (int index : new int[] {triangle, (triangle + 1) % 3}) {
                    float[] tip = tips[index];
                    rays.m_252986_(matrix, tip[0], tip[1], tip[2])
                            .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, 0)
                            .m_5752_();
                }
            }
        }
        pose.m_85849_();
        pose.m_85836_();
        // The orientation from f_114476_ turns the sprite toward the viewer.
        pose.m_252781_(f_114476_.m_253208_());
        // u steps through 13 frames, 1/16 wide, on the row starting at v 0.125; tick 27 gives
        // frame 1, u 0.0625.
        float u = (entity.f_19797_ % 13) / 16.0F;
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.primalSprite(ATLAS)),
                pose.m_85850_().m_252922_(), 0.25F, u, 0.125F, u + 0.0624375F,
                0.1874375F, 1.0F, 1.0F, 1.0F, 0.8F, 240);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }
}
