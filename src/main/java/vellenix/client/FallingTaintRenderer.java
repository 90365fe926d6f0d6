/*
 * Draws a falling taint entity as its carried block state, shifted by -0.5 on x and z so the block
 * model, which extends from its corner, is centred on the entity's position. It then hands over to
 * the base entity renderer. The texture it reports is the block atlas, which is where block models
 * draw from.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.FallingTaintEntity;

public class FallingTaintRenderer extends EntityRenderer<FallingTaintEntity> {
    private final BlockRenderDispatcher blocks;

    public FallingTaintRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.m_234597_();
    }

    @Override
    public void m_7392_(FallingTaintEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_85837_(-0.5D, 0.0D, -0.5D);
        this.blocks.m_110912_(entity.carriedState(), pose, buffers, light, OverlayTexture.f_118083_);
        // Popping before the base call leaves that call with the unshifted pose.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FallingTaintEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
