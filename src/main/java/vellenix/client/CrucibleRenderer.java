/*
 * Draws a crucible's liquid as one quad facing straight up at the fluid height, textured with the
 * still-water sprite looked up by name and tinted darker as aspects build up; a crucible without
 * water draws nothing.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import vellenix.content.CrucibleBlockEntity;
import vellenix.content.CrucibleContents;

public class CrucibleRenderer implements BlockEntityRenderer<CrucibleBlockEntity> {

    public CrucibleRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(CrucibleBlockEntity crucible, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        CrucibleContents contents = crucible.contents();
        if (contents.water() <= 0) return;
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_)
                .apply(new ResourceLocation("minecraft", "block/water_still"));
        // Tint is total / 100, raised to 0.5 + t / 2 once nonzero: total 50 gives 0.75 and factors
        // red 0.75, green 0.25, blue 0.625, while total 0 keeps all at 1; the factors then scale
        // the channels of waterColor.
        float tint = contents.aspects().total() / 100F;
        if (tint > 0) tint = 0.5F + tint / 2F;
        float red = Math.max(0F, 1F - tint / 3F);
        float green = Math.max(0F, 1F - tint);
        float blue = Math.max(0F, 1F - tint / 2F);
        int waterColor = 4159204;
        red *= ((waterColor >> 16) & 255) / 255F;
        green *= ((waterColor >> 8) & 255) / 255F;
        blue *= (waterColor & 255) / 255F;
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110473_(InventoryMenu.f_39692_));
        // Each row holds x, z and sprite u, v in 0 to 16 units, so the quad covers the full block
        // at y = fluidHeight.
        for (float[] point : new float[][]{
                {0F, 0F, 0F, 0F},
                {0F, 1F, 0F, 16F},
                {1F, 1F, 16F, 16F},
                {1F, 0F, 16F, 0F}
        }) {
            vertices.m_252986_(pose.m_85850_().m_252922_(), point[0], contents.fluidHeight(), point[1])
                    .m_85950_(red, green, blue, 1F)
                    .m_7421_(sprite.m_118367_(point[2]), sprite.m_118393_(point[3]))
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), 0F, 1F, 0F)
                    .m_5752_();
        }
    }
}
