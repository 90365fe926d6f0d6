/*
 * Draws the orb entity as twelve rays fanning out from its centre, plus a camera-facing animated
 * sprite. Each ray is three triangles, opaque white at the centre and fading to a transparent
 * bluish rim. Directions and sizes come from a Random seeded with the entity id, with one rotation
 * also advancing over time. The sprite steps through 13 frames of the shared particle sheet by
 * tick count.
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

import vellenix.content.EldritchOrbEntity;

public class EldritchOrbRenderer extends EntityRenderer<EldritchOrbEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public EldritchOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EldritchOrbEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(EldritchOrbEntity entity, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Seeded by entity id so each orb keeps the same ray layout every frame
        Random random = new Random(entity.m_19879_());
        VertexConsumer vertices = buffers.m_6299_(TCRenderTypes.PRIMAL_RAYS);
        // A single push wraps all twelve rays, so each ray's six rotations stack on top of those
        // of the rays before it.
        pose.m_85836_();
        for (int ray = 0; ray < 12; ray++) {
            for (int rotation = 0; rotation < 6; rotation++) {
                // Only the sixth rotation adds time, making a full turn every 80 ticks (tick 40
                // adds 180 degrees).
                float angle = random.nextFloat() * 360 + (rotation == 5 ? entity.f_19797_ / 80F * 360 : 0);
                pose.m_252781_((rotation % 3 == 0 ? Axis.f_252529_ : rotation % 3 == 1 ? Axis.f_252436_ : Axis.f_252403_)
                        .m_252977_(angle));
            }
            // growth reaches its cap of 10/300 at tick 10. At full size a ray is 5/30 to 25/30
            // long and 1/30 to 3/30 wide.
            float growth = Math.min(entity.f_19797_, 10) / 300F;
            float length = (random.nextFloat() * 20 + 5) * growth;
            float width = (random.nextFloat() * 2 + 1) * growth;
            // Three rim points 120 degrees apart on a circle of radius width at height length
            // (0.866 is the sine of 60 degrees).
            float[][] rim = {
                    {-0.866F * width, length, -0.5F * width},
                    {0.866F * width, length, -0.5F * width},
                    {0, length, width}
            };
            for (int face = 0; face < 3; face++) {
                // Each face is the centre vertex followed by two neighbouring rim points, so the
                // three faces close the cone.
                vertices.m_252986_(pose.m_85850_().m_252922_(), 0, 0, 0)
                        .m_6122_(255, 255, 255, 255).m_5752_();
                for (int index : new int[]{face, (face + 1) % 3}) {
                    float[] point = rim[index];
                    vertices.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], point[2])
                            .m_6122_(85, 85, 119, 0).m_5752_();
                }
            }
        }
        pose.m_85849_();

        pose.m_85836_();
        // This uses the same orientation call as the portal billboard, so the sprite faces the
        // camera.
        pose.m_252781_(f_114476_.m_253208_());
        // The tick modulo 13 picks a frame, each 1/16 of the sheet wide. For example, tick 20
        // gives frame 7, so u is 0.4375. The width 0.0624375 stops just short of 1/16.
        float u = entity.f_19797_ % 13 / 16F;
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.orb(TEXTURE)),
                pose.m_85850_().m_252922_(), 0.5F, u, 0.1875F, u + 0.0624375F, 0.2499375F,
                1, 1, 1, 1, 240);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }
}
