/*
 * Draws a taint spore as a pair of nested cubes with one texture. The renderer returns 15 from
 * both hooks that take a BlockPos and 0 from m_6441_. In m_7546_ it scales the pose from the
 * entity's displaySize, easing it toward sporeSize within the frame. The model then adds a slight
 * rocking whose amplitude doubles while f_20916_ is positive.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.TaintSporeEntity;

public class TaintSporeRenderer extends MobRenderer<TaintSporeEntity, TaintSporeRenderer.SporeModel> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/taint_spore.png");

    public TaintSporeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SporeModel(), 0.25f);
    }

    @Override
    public ResourceLocation m_5478_(TaintSporeEntity e) {
        return TEXTURE;
    }

    @Override
    protected int m_6086_(TaintSporeEntity e, BlockPos pos) {
        return 15;
    }

    @Override
    protected int m_114508_(TaintSporeEntity e, BlockPos pos) {
        return 15;
    }

    @Override
    protected float m_6441_(TaintSporeEntity e) {
        return 0.0f;
    }

    @Override
    protected void m_7546_(TaintSporeEntity e, PoseStack pose, float p) {
        // While displaySize is below sporeSize, the partial tick adds up to 0.02; for example,
        // displaySize 3 at p 0.5 gives 3.01.
        var size = e.displaySize + (e.displaySize < e.sporeSize() ? 0.02f * p : 0.0f);
        var pulse = 0.025f * Mth.m_14031_(e.f_19797_ * 0.075f);
        // All three factors are negative, which is a vertical flip plus a half turn about the
        // vertical axis. The magnitude is 0.12 per unit of size (size 5 gives 0.6), and the pulse
        // of up to ±0.025 stretches y against x and z.
        pose.m_85841_(
                -0.12f * size - pulse,
                -0.12f * size + pulse,
                -0.12f * size - pulse
        );
    }

    static class SporeModel extends EntityModel<TaintSporeEntity> {

        private final ModelPart cube;

        SporeModel() {
            super(RenderType::m_110473_);

            var mesh = new MeshDefinition();
            // An inner 12-unit cube (y 2 to 14) inside an outer 16-unit cube (y 0 to 16), both
            // with UVs from (0, 0), pivoted at y 24.
            mesh.m_171576_().m_171599_("cube", CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-6, 2, -6, 12, 12, 12)
                            .m_171481_(-8, 0, -8, 16, 16, 16),
                    PartPose.m_171419_(0, 24, 0));
            cube = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_().m_171324_("cube");
        }

        @Override
        public void m_6973_(TaintSporeEntity e, float f, float g, float p, float yRot, float xRot) {
            // Rock amplitude in radians is 0.04 while f_20916_ is positive, otherwise 0.02.
            var freq = e.f_20916_ > 0 ? 0.04f : 0.02f;

            cube.f_104203_ = freq * Mth.m_14031_(p * 0.05f);
            cube.f_104205_ = freq * Mth.m_14031_(p * 0.1f);
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer vertex, int light, int overlay,
                                   float r, float g, float b, float a) {
            cube.m_104306_(pose, vertex, light, overlay, r, g, b, a);
        }
    }
}
