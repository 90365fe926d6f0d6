/*
 * Renders GolemDartEntity by writing an arrow mesh by hand each frame. The mesh is a square at x
 * -7 and four long fins, all with the fixed colour set in vertex. Yaw and pitch are blended from
 * the previous and current values with partialTick. A wobble is added while f_36706_ is still
 * above partialTick. Each vertex uses the pose at the moment it is written, so rotations must come
 * before the vertices they affect. After m_85849_, the superclass m_7392_ runs.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.GolemDartEntity;

/**
 * Draws the golem's dart in flight as a small, tinted arrow.
 */
public class GolemDartRenderer extends EntityRenderer<GolemDartEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("minecraft:textures/entity/projectiles/arrow.png");

    public GolemDartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(GolemDartEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(GolemDartEntity entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()) - 90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
        // The wobble angle is -Mth.m_14031_(shake × 3) times shake, so its size falls as shake
        // falls. Example: f_36706_ 4 and partialTick 0.5 give shake 3.5 and an argument of 10.5.
        // At 0 or below there is no wobble.
        float shake = entity.f_36706_ - partialTick;
        if (shake > 0.0F) {
            pose.m_252781_(Axis.f_252403_.m_252977_(-Mth.m_14031_(shake * 3.0F) * shake));
        }

        pose.m_252781_(Axis.f_252529_.m_252977_(45.0F));
        // The x scale is exactly 0.75 × 0.025625, so the dart is shorter along its length than it
        // is wide.
        pose.m_85841_(0.01921875F, 0.025625F, 0.025625F);
        // Moves by -4 units in the scaled space, which is -0.076875 blocks along x.
        pose.m_252880_(-4.0F, 0.0F, 0.0F);
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110452_(TEXTURE));
        // One 4-by-4 square is written twice, with reversed winding and opposite x normals, so it
        // shows from both sides.
        vertex(vertices, pose, -7.0F, -2.0F, -2.0F, 0.0F, 0.15625F, 1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, -2.0F, 2.0F, 0.15625F, 0.15625F, 1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, 2.0F, 2.0F, 0.15625F, 0.3125F, 1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, 2.0F, -2.0F, 0.0F, 0.3125F, 1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, 2.0F, -2.0F, 0.0F, 0.15625F, -1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, 2.0F, 2.0F, 0.15625F, 0.15625F, -1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, -2.0F, 2.0F, 0.15625F, 0.3125F, -1.0F, 0.0F, 0.0F, light);
        vertex(vertices, pose, -7.0F, -2.0F, -2.0F, 0.0F, 0.3125F, -1.0F, 0.0F, 0.0F, light);
        // Each pass rotates a further 90 degrees before writing a 16-by-4 quad, so the four fins
        // cover a full turn.
        for (int fin = 0; fin < 4; fin++) {
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            vertex(vertices, pose, -8.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, light);
            vertex(vertices, pose, 8.0F, -2.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 1.0F, light);
            vertex(vertices, pose, 8.0F, 2.0F, 0.0F, 0.5F, 0.15625F, 0.0F, 0.0F, 1.0F, light);
            vertex(vertices, pose, -8.0F, 2.0F, 0.0F, 0.0F, 0.15625F, 0.0F, 0.0F, 1.0F, light);
        }
        pose.m_85849_();
        // Called after m_85849_, so the superclass gets the caller's pose unchanged.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Every vertex gets colour (0.5, 0.5, 0.6, 1) and overlay f_118083_. Position and normal both
     * use the current pose entry, so they follow all rotations so far.
     */
    private static void vertex(VertexConsumer vertices, PoseStack pose, float x, float y, float z,
            float u, float v, float nx, float ny, float nz, int light) {
        vertices.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_85950_(0.5F, 0.5F, 0.6F, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
