/*
 * Block entity renderer for the ethereal bloom, which turns `growthCounter` plus the partial tick
 * into clamped growth stages. It draws an animated camera-facing node sprite at the stem tip and a
 * crystal cube once age passes 66. It also draws three whorls of four crossed quads: a lower leaf
 * layer, an upper leaf layer and the stalk. All stages are clamped, so the plant stops changing
 * after age 100.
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
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

import vellenix.content.EtherealBloomBlockEntity;

public class EtherealBloomRenderer implements BlockEntityRenderer<EtherealBloomBlockEntity> {
    private static final ResourceLocation LEAVES = ResourceLocation.parse("thaumcraft"
            + ":textures/block/purifier_leaves.png");
    private static final ResourceLocation STALK = ResourceLocation.parse("thaumcraft"
            + ":textures/block/purifier_stalk.png");
    private static final ResourceLocation CRYSTAL = ResourceLocation.parse("thaumcraft"
            + ":textures/models/crystalcapacitor.png");
    private static final ResourceLocation NODES = ResourceLocation.parse("thaumcraft"
            + ":textures/misc/nodes.png");
    /**
     * A single 16×16×16 cube on a 64×32 texture layer, built once in the constructor and reused
     * every frame.
     */
    private final ModelPart cube;

    public EtherealBloomRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("cube", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171480_()
                .m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F),
                PartPose.m_171419_(8.0F, 8.0F, 8.0F));
        this.cube = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_();
    }

    @Override
    public void m_6922_(EtherealBloomBlockEntity bloom, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // The partial tick keeps growth smooth between ticks.
        float age = bloom.growthCounter + partial;
        // `stem` rises 0→1 over 100 ticks, and `width` goes from about 0.167 to 1.0 by age 50.
        // `lower` fills between ages 33 and 66, while `upper` starts at 66 and reaches 0.7 at 99.
        // At age 80, stem is 0.8, lower is 1 and upper is about 0.297.
        float stem = Math.min(age, 100.0F) / 100.0F;
        float width = Math.min(age, 50.0F) / 60.0F + 0.1666666F;
        float lower = Mth.m_14036_(age - 33.0F, 0.0F, 33.0F) / 33.0F;
        float upper = Mth.m_14036_(age - 66.0F, 0.0F, 33.0F) / 33.0F * 0.7F;

        pose.m_85836_();
        pose.m_85837_(0.5D, stem, 0.5D);
        pose.m_252781_(Minecraft.m_91087_().f_91063_.m_109153_().m_253121_());
        // `floorMod` keeps the frame in 0–31 even for a negative counter; each frame is a
        // 1/32-wide cell in the 0.1875–0.21875 v band.
        int frame = Math.floorMod(bloom.counter, 32);
        ClientFocusEffects.quad(buffers.m_6299_(TCRenderTypes.softParticles(NODES)),
                pose.m_85850_().m_252922_(), stem, frame / 32.0F, 0.1875F,
                (frame + 1) / 32.0F, 0.21875F, 0.6666667F, 0.8666667F, 1.0F, 1.0F, 0xDC);
        pose.m_85849_();

        // The crystal appears only once `upper` is positive, i.e. after age 66.
        if (upper > 0.0F) {
            pose.m_85836_();
            pose.m_85837_(0.5D - upper / 8.0D, stem - upper / 6.0F, 0.5D - upper / 8.0D);
            pose.m_85841_(upper / 4.0F, upper / 3.0F, upper / 4.0F);
            this.cube.m_104301_(pose, buffers.m_6299_(RenderType.m_110488_(CRYSTAL)),
                    15728880, overlay);
            pose.m_85849_();
        }

        whorl(pose, buffers, LEAVES, 0.25F, 0.0F, lower, stem, 0.0F);
        // The upper leaves are turned 45° so they sit between the lower ones, and they reach only
        // 70% of the stem height.
        whorl(pose, buffers, LEAVES, 0.6F, 45.0F, upper, stem * 0.7F, 0.0F);
        // The stalk's offset of (1 - stem)/2 shifts the short early stalk while the plant is
        // young; at full growth the offset is 0.
        whorl(pose, buffers, STALK, 0.5F, 0.0F, width, stem, (1.0F - stem) / 2.0F);
    }

    /**
     * Applies `angle` and a 180° flip to the whole group, then draws four unit quads, each turned
     * a further 90°. Every push has a matching pop, so the caller's pose ends unchanged.
     */
    private static void whorl(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                              float y, float angle, float width, float height, float offset) {
        pose.m_85836_();
        pose.m_85837_(0.5D, y, 0.5D);
        pose.m_252781_(Axis.f_252436_.m_252977_(angle));
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        for (int leaf = 0; leaf < 4; leaf++) {
            pose.m_85836_();
            // The offset is applied before scaling, so it is measured in unscaled block units.
            pose.m_252880_(0.0F, offset, 0.0F);
            pose.m_85841_(width, height, width);
            pose.m_252781_(Axis.f_252436_.m_252977_(leaf * 90));

            Matrix4f matrix = pose.m_85850_().m_252922_();
            VertexConsumer out = buffers.m_6299_(TCRenderTypes.bloomPlant(texture));
            out.m_252986_(matrix, -0.5F, 0.5F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(1.0F, 1.0F).m_85969_(200).m_5752_();
            out.m_252986_(matrix, 0.5F, 0.5F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(0.0F, 1.0F).m_85969_(200).m_5752_();
            out.m_252986_(matrix, 0.5F, -0.5F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(0.0F, 0.0F).m_85969_(200).m_5752_();
            out.m_252986_(matrix, -0.5F, -0.5F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(1.0F, 0.0F).m_85969_(200).m_5752_();
            pose.m_85849_();
        }
        pose.m_85849_();
    }
}
