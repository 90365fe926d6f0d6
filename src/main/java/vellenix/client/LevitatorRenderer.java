/*
 * Draws a textured quad for each side of a levitator except DOWN, skipping sides whose
 * neighbouring state returns true from m_60804_. Each quad uses one sprite from the
 * InventoryMenu.f_39692_ atlas. Its four vertices are inset 0.01 from the block boundary, and each
 * carries colour, UV, overlay, light and the side's normal, written into the buffer for m_110458_.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import vellenix.content.LevitatorBlockEntity;

/** Draws the glowing field texture on every non-bottom face that is not covered by a solid neighbour. */
public class LevitatorRenderer implements BlockEntityRenderer<LevitatorBlockEntity> {
    public LevitatorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(LevitatorBlockEntity levitator, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // With no level the neighbours can't be looked up, so nothing is drawn.
        if (levitator.m_58904_() == null) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_)
                .apply(ResourceLocation.parse("thaumcraft:block/animatedglow"));
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // A powered levitator uses the supplied light; otherwise every vertex gets the fixed value
        // 180.
        int brightness = levitator.powered() ? light : 180;

        for (Direction side : Direction.values()) {
            if (side == Direction.DOWN) {
                continue;
            }
            // The neighbour is the block one step toward the side; if its state passes m_60804_,
            // that face is skipped.
            BlockPos support = levitator.m_58899_().m_121945_(side);
            if (levitator.m_58904_().m_8055_(support).m_60804_(levitator.m_58904_(), support)) {
                continue;
            }
            // Each quad sits 0.01 inside the block face it stands for, at 0.99 or 0.01, so it
            // doesn't share a plane with that face. The vertex order fixes each quad's winding.
            float[][] quad;
            switch (side) {
                case UP -> quad = new float[][]{
                        {0, 0.99f, 0}, {0, 0.99f, 1}, {1, 0.99f, 1}, {1, 0.99f, 0}};
                case NORTH -> quad = new float[][]{
                        {1, 0, 0.01f}, {0, 0, 0.01f}, {0, 1, 0.01f}, {1, 1, 0.01f}};
                case SOUTH -> quad = new float[][]{
                        {0, 0, 0.99f}, {1, 0, 0.99f}, {1, 1, 0.99f}, {0, 1, 0.99f}};
                case EAST -> quad = new float[][]{
                        {0.99f, 0, 1}, {0.99f, 0, 0}, {0.99f, 1, 0}, {0.99f, 1, 1}};
                default -> quad = new float[][]{
                        {0.01f, 0, 0}, {0.01f, 0, 1}, {0.01f, 1, 1}, {0.01f, 1, 0}};
            }
            // The UP face gets 0xA000, which splits to r 0, g 160, b 0; the side faces get
            // 0xDD11FF, giving r 221, g 17, b 255.
            int rgb = side == Direction.UP ? 0xA000 : 0xDD11FF;
            // Vertices 0 and 3 take the sprite's m_118409_ u and 1 and 2 its m_118410_ u; vertices
            // 0 and 1 take m_118412_ v and 2 and 3 take m_118411_ v, so the sprite's corners land
            // on the quad's corners.
            for (int i = 0; i < 4; i++) {
                out.m_252986_(m, quad[i][0], quad[i][1], quad[i][2])
                        .m_6122_((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, 255)
                        .m_7421_(i == 0 || i == 3 ? sprite.m_118409_() : sprite.m_118410_(),
                                i < 2 ? sprite.m_118412_() : sprite.m_118411_())
                        .m_86008_(overlay)
                        .m_85969_(brightness)
                        .m_252939_(n, side.m_122429_(), side.m_122430_(), side.m_122431_())
                        .m_5752_();
            }
        }
    }
}
