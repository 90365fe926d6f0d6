/*
 * Renders the centrifuge block as caps that stay fixed and a rotor group turned by a rotation
 * value. The private constructor builds the mesh once per renderer instance. draw is shared by the
 * block path, which passes tile.rotation, and by a lazily created item renderer, which always
 * passes 0.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.AlchemyCentrifugeBlockEntity;

public class AlchemyCentrifugeRenderer implements BlockEntityRenderer<AlchemyCentrifugeBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/centrifuge.png");
    private final ModelPart model;
    /**
     * Created on the first itemRenderer call and reused afterwards. It owns its own renderer
     * instance, separate from any block renderer.
     */
    private static BlockEntityWithoutLevelRenderer item;

    public AlchemyCentrifugeRenderer(BlockEntityRendererProvider.Context context) {
        // The context goes unused, and all geometry comes from the private constructor.
        this();
    }

    private AlchemyCentrifugeRenderer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Caps occupy y -8..-4 and 4..8 and share texture offset (20, 16). The rotor children sit
        // between them: paddles at x -8..-4 and 4..8, joined by an 8-wide crossbar, around a 3 by
        // 8 by 3 core.
        root.m_171599_("top",
                CubeListBuilder.m_171558_().m_171514_(20, 16).m_171480_()
                        .m_171481_(-4F, -8F, -4F, 8F, 4F, 8F), PartPose.f_171404_);
        root.m_171599_("bottom",
                CubeListBuilder.m_171558_().m_171514_(20, 16).m_171480_()
                        .m_171481_(-4F, 4F, -4F, 8F, 4F, 8F), PartPose.f_171404_);
        PartDefinition rotor = root.m_171599_("rotor", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        rotor.m_171599_("crossbar",
                CubeListBuilder.m_171558_().m_171514_(16, 0).m_171480_()
                        .m_171481_(-4F, -1F, -1F, 8F, 2F, 2F), PartPose.f_171404_);
        rotor.m_171599_("right",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_()
                        .m_171481_(4F, -3F, -2F, 4F, 6F, 4F), PartPose.f_171404_);
        rotor.m_171599_("left",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_()
                        .m_171481_(-8F, -3F, -2F, 4F, 6F, 4F), PartPose.f_171404_);
        rotor.m_171599_("core",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171480_()
                        .m_171481_(-1.5F, -4F, -1.5F, 3F, 8F, 3F), PartPose.f_171404_);
        // The 64 by 32 texture size must match centrifuge.png for the texture offsets above to
        // line up.
        model = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    private void draw(float rotation, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // The push and the final pop keep this translation and rotation from leaking into whatever
        // the caller draws next.
        pose.m_85836_();
        // Moves to the block centre so the rotor turns about its middle rather than the block
        // corner.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        model.m_171324_("top").m_104301_(pose, out, light, overlay);
        model.m_171324_("bottom").m_104301_(pose, out, light, overlay);
        // The rotation is applied after both caps are drawn, so only the rotor turns.
        pose.m_252781_(Axis.f_252436_.m_252977_(rotation));
        model.m_171324_("rotor").m_104301_(pose, out, light, overlay);
        pose.m_85849_();
    }

    @Override
    public void m_6922_(AlchemyCentrifugeBlockEntity tile, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Passes tile.rotation as it is; partial is not used.
        draw(tile.rotation, pose, buffers, light, overlay);
    }

    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        if (item == null) {
            AlchemyCentrifugeRenderer renderer = new AlchemyCentrifugeRenderer();
            item = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(),
                    Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                         MultiBufferSource buffers, int light, int overlay) {
                    renderer.draw(0F, pose, buffers, light, overlay);
                }
            };
        }
        return item;
    }
}
