/*
 * Draws an essentia mirror: a pane inside a frame one sixteenth of a block deep, optionally over a
 * portal view. renderMirror is package-visible and takes the frame texture and a depth jitter as
 * arguments; the block-entity path passes the standard frame and zero jitter. orient turns a
 * facing into a transform that maps the unit block back onto itself. quad and vertex then emit
 * white, lit quads with normals in that oriented space.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.content.EssentiaMirrorBlockEntity;

public class EssentiaMirrorRenderer implements BlockEntityRenderer<EssentiaMirrorBlockEntity> {
    private static final ResourceLocation FRAME = ResourceLocation.parse("thaumcraft:textures/block/mirrorframe2.png");
    private static final ResourceLocation CLOSED = ResourceLocation.parse("thaumcraft:textures/block/mirrorpane.png");
    /**
     * Replaces CLOSED as the pane texture whenever a portal is drawn behind it.
     */
    private static final ResourceLocation COVER = ResourceLocation.parse("thaumcraft:textures/block/mirrorpanetrans.png");

    public EssentiaMirrorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(EssentiaMirrorBlockEntity mirror, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        renderMirror(mirror, mirror.facing(), mirror.linked(), 0, FRAME, pose, buffers, light, overlay);
    }

    static void renderMirror(BlockEntity mirror, Direction facing, boolean linked, float jitter,
                             ResourceLocation frameTexture, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        // The portal is drawn only when the mirror is linked and MirrorPortalRenderer reports it
        // visible. It is drawn first, outside the pose saved below.
        boolean portal = linked && MirrorPortalRenderer.visible(mirror);
        if (portal) {
            MirrorPortalRenderer.render(mirror, facing, pose, buffers);
        }
        pose.m_85836_();
        orient(pose, facing);
        VertexConsumer pane = buffers.m_6299_(RenderType.m_110473_(portal ? COVER : CLOSED));
        // Pane at z -0.02, normal -z; a positive jitter pushes it further along -z.
        quad(pane, pose, light, overlay, 0, 0, -0.02F - jitter, 1, 1, -0.02F - jitter, 0, 1, 1, 0, 0, 0, -1);
        VertexConsumer frame = buffers.m_6299_(RenderType.m_110458_(frameTexture));
        // Front of the frame at z 0 facing +z, back at -0.0625 facing -z, both with the full
        // texture.
        quad(frame, pose, light, overlay, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 1);
        quad(frame, pose, light, overlay, 0, 0, -0.0625F, 1, 1, -0.0625F, 1, 1, 0, 0, 0, 0, -1);
        // Edges are built one strip at a time. For each of 16 strips, thin faces at x low, x high,
        // y low and y high span the frame's depth. Each samples a zero-width texture column at the
        // strip's centre. For example, pixel 3 uses uv = 3.5/16 ≈ 0.219, so u = 0.781.
        for (int pixel = 0; pixel < 16; pixel++) {
            float low = pixel / 16F;
            float high = (pixel + 1) / 16F;
            float uv = (pixel + 0.5F) / 16F;
            quad(frame, pose, light, overlay, low, 0, -0.0625F, low, 1, 0, 1 - uv, 1,
                    1 - uv, 0, -1, 0, 0);
            quad(frame, pose, light, overlay, high, 0, -0.0625F, high, 1, 0, 1 - uv, 1,
                    1 - uv, 0, 1, 0, 0);
            quad(frame, pose, light, overlay, 0, low, -0.0625F, 1, low, 0, 1, 1 - uv, 0,
                    1 - uv, 0, -1, 0);
            quad(frame, pose, light, overlay, 0, high, -0.0625F, 1, high, 0, 1, 1 - uv, 0,
                    1 - uv, 0, 1, 0);
        }
        pose.m_85849_();
    }

    /**
     * Each case ends with the unit cube back on itself. For SOUTH, the shift then the 180 turn
     * about y maps a local (x, y, z) to (1 - x, y, -z), so the frame's depth 0..-0.0625 becomes
     * 0..0.0625.
     */
    static void orient(PoseStack pose, Direction face) {
        switch (face) {
            case DOWN -> {
                pose.m_252880_(0, 1, 1);
                pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            }
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(90));
            case NORTH -> pose.m_252880_(0, 0, 1);
            case SOUTH -> {
                pose.m_252880_(1, 0, 0);
                pose.m_252781_(Axis.f_252436_.m_252977_(180));
            }
            case WEST -> {
                pose.m_252880_(1, 0, 1);
                pose.m_252781_(Axis.f_252436_.m_252977_(90));
            }
            case EAST -> pose.m_252781_(Axis.f_252436_.m_252977_(-90));
        }
    }

    private static void quad(VertexConsumer out, PoseStack pose, int light, int overlay,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float u0, float v0, float u1, float v1,
                             float nx, float ny, float nz) {
        // The two corners are opposite; the first two vertices take z0 and the last two z1, so
        // side faces can span depth while front faces (z0 = z1) stay flat. A nonzero nx walks y
        // first; otherwise the walk goes along x first. A zero normal falls to the last branch.
        if (nx != 0) {
            vertex(out, pose, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
            vertex(out, pose, x0, y1, z0, u0, v1, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y1, z1, u1, v1, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y0, z1, u1, v0, light, overlay, nx, ny, nz);
        } else if (ny != 0) {
            vertex(out, pose, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y0, z0, u1, v0, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y1, z1, u1, v1, light, overlay, nx, ny, nz);
            vertex(out, pose, x0, y1, z1, u0, v1, light, overlay, nx, ny, nz);
        } else {
            vertex(out, pose, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y0, z0, u1, v0, light, overlay, nx, ny, nz);
            vertex(out, pose, x1, y1, z1, u1, v1, light, overlay, nx, ny, nz);
            vertex(out, pose, x0, y1, z1, u0, v1, light, overlay, nx, ny, nz);
        }
    }

    private static void vertex(VertexConsumer out, PoseStack pose, float x, float y, float z,
                               float u, float v, int light, int overlay, float nx, float ny, float nz) {
        // Each vertex is opaque white, so only texture, light and overlay vary. Position and
        // normal use the pose as it stands when the vertex is emitted.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
