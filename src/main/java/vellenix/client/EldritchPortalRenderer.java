/*
 * Draws the portal block entity as a single camera-facing quad centred in its block. The quad
 * steps through 16 horizontal texture frames and grows with the portal's opening progress. Nothing
 * is drawn unless the camera entity is a player.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import vellenix.content.EldritchPortalBlockEntity;

public class EldritchPortalRenderer implements BlockEntityRenderer<EldritchPortalBlockEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/misc/eldritch_portal.png");

    public EldritchPortalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(EldritchPortalBlockEntity portal, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (!(Minecraft.m_91087_().m_91288_() instanceof Player)) {
            return;
        }
        // The portal widens first, then grows to full height while opening
        float width = (int) Math.min(5, portal.opening() + partialTicks) / 5F;
        float height = (int) Math.min(30, portal.opening() + partialTicks) / 30F;
        // The frame advances every 50 ms of wall-clock time and wraps after 16 frames (0.8 s),
        // regardless of game ticks or pause.
        int frame = (int) (System.nanoTime() / 50000000 % 16);
        float u = frame / 16F;
        // Billboard facing the camera
        Quaternionf orientation = Minecraft.m_91087_().m_91290_().m_253208_();
        VertexConsumer out = buffers.m_6299_(TCRenderTypes.sharpTranslucent(TEXTURE));
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // Corners run from -1 to 1, so at full size the quad spans two blocks around the centre. u
        // moves by one frame width, 0.0625.
        float[][] corners = {
                {-1, -1, u, 1}, {-1, 1, u + 0.0625F, 1}, {1, 1, u + 0.0625F, 0}, {1, -1, u, 0}
        };
        for (float[] corner : corners) {
            Vector3f point = new Vector3f(corner[0], corner[1], 0).rotate(orientation);
            // width scales both X and Z because after rotation the quad can lie along either;
            // height scales only Y. The light is fixed at 220.
            out.m_252986_(matrix, 0.5F + point.x * width, 0.5F + point.y * height, 0.5F + point.z * width)
                    .m_85950_(1, 1, 1, 1).m_7421_(corner[2], corner[3]).m_85969_(220).m_5752_();
        }
    }
}
