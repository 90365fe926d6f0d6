/*
 * Draws a frost shard entity as an OBJ mesh. The mesh is read from the resource manager on first
 * use and kept in a static field that every renderer instance shares. reload clears that field, so
 * the next render call reads the model again. On each render call the pose is rotated from the
 * shard's angles and scaled by its damage plus a fixed per-shard random jitter. Every mesh vertex
 * is then streamed into one buffer for the shard texture.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

import vellenix.content.FrostShardEntity;

public class FrostShardRenderer extends EntityRenderer<FrostShardEntity>
{
    private static final ResourceLocation MODEL = ResourceLocation.parse("thaumcraft:textures/models/orb.obj");
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/block/frostshard.png");
    /**
     * Null until the first render call or after reload. A failed read throws before assignment and
     * leaves it null, so the next frame tries again.
     */
    private static GroupedObjMesh mesh;

    public FrostShardRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        f_114477_ = 0.0F;
    }

    public static void reload(ResourceManager resources)
    {
        mesh = null;
    }

    @Override
    public ResourceLocation m_5478_(FrostShardEntity entity)
    {
        return TEXTURE;
    }

    @Override
    public void m_7392_(FrostShardEntity shard, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light)
    {
        if (mesh == null)
        {
            try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215593_(MODEL).m_215507_())
            {
                mesh = GroupedObjMesh.read(new InputStreamReader(stream, StandardCharsets.UTF_8));
            }
            catch (IOException error)
            {
                // Wrapping the checked IOException lets the failure leave a render method whose
                // signature cannot declare it.
                throw new IllegalStateException("Unable to load frost shard mesh", error);
            }
        }

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, shard.f_19859_, shard.m_146908_())));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, shard.f_19860_, shard.m_146909_())));
        // The seed comes from shard.m_19879_(), and a given seed always yields the same three
        // floats, so the jitter for one value stays the same from frame to frame.
        Random random = new Random(shard.m_19879_());
        // A damage of 3 gives a base of 0.3, so each axis scales between 0.3 and just under 0.4.
        float base = shard.damage() * 0.1F;
        pose.m_85841_(base + random.nextFloat() * 0.1F, base + random.nextFloat() * 0.1F, base + random.nextFloat() * 0.1F);
        PoseStack.Pose frame = pose.m_85850_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
        // Group boundaries are ignored and every group uses the one texture. Position, texture
        // coordinates and normal come from each mesh vertex, and the packed light comes from the
        // caller.
        for (List<ScannerMesh.Vertex> group : mesh.groups().values())
            for (ScannerMesh.Vertex v : group)
                out.m_252986_(frame.m_252922_(), v.x(), v.y(), v.z()).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_7421_(v.u(), v.v()).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_252939_(frame.m_252943_(), v.nx(), v.ny(), v.nz()).m_5752_();
        pose.m_85849_();
    }
}
