/*
 * Renders the placed bore in block space. Nested poses apply the yaw to every part and the pitch
 * to the barrel, emitter, vortex and jar. The carriage gets the yaw alone, and the emitter adds
 * its own top rotation. Three spinning vortex squares and a translucent jar follow. Both poses are
 * popped before the beam is drawn, because the beam works in block-corner coordinates.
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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import vellenix.content.ArcaneBoreBlock;
import vellenix.content.ArcaneBoreBlockEntity;
import vellenix.content.ArcaneBoreVisual;
import vellenix.content.ExcavationFocusItem;

// Renders the bore: carriage, barrel and emitter, the spinning vortex quads, the ghostly jar and the beam.
public class ArcaneBoreRenderer implements BlockEntityRenderer<ArcaneBoreBlockEntity> {
    private static final ResourceLocation JAR_TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/models/jar.png");

    private final ModelPart carriage;
    private final ModelPart barrel;
    private final ModelPart emitter;
    private final ModelPart jar;

    public ArcaneBoreRenderer(BlockEntityRendererProvider.Context context) {
        this.carriage = ArcaneBoreModels.carriage();
        this.barrel = ArcaneBoreModels.barrel();
        this.emitter = ArcaneBoreModels.emitter();
        // The jar is a single 10×12×10 box hanging below its pivot.
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("core", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-5.0F, -12.0F, -5.0F, 10.0F, 12.0F, 10.0F), PartPose.f_171404_);
        this.jar = LayerDefinition.m_171565_(mesh, 64, 32).m_171564_(); //custom 64x32 sheet
    }

    @Override
    public void m_6922_(ArcaneBoreBlockEntity bore, float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int light, int overlay) {
		ArcaneBoreVisual v = bore.visual;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(ArcaneBoreBaseRenderer.TEXTURE));
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        // Yaw about Y runs through the block centre. It is interpolated by adding speedX times the
        // partial tick to the current angle.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(v.rotation.x() - v.aimX + (partialTicks * v.rotation.speedX())));
        poseStack.m_85836_();
        // A bore mounted facing down has its carriage flipped 180° about Z.
        if (bore.m_58900_().m_61143_(ArcaneBoreBlock.MOUNT) == Direction.DOWN) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
        }
        poseStack.m_85837_(0, -0.5, 0);
        this.carriage.m_104301_(poseStack, consumer, light, overlay);
        poseStack.m_85849_();
		// Pitch about Z is applied only after the carriage's pose is popped, so it moves the
		// barrel, emitter, vortex and jar but not the carriage.
		poseStack.m_252781_(Axis.f_252403_.m_252977_(v.rotation.z() - v.aimZ + (partialTicks * v.rotation.speedZ())));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90));
        poseStack.m_85837_(0, -0.5, 0);
        this.barrel.m_104301_(poseStack, consumer, light, overlay);
        poseStack.m_85849_();
        
        poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(v.topRotation));// rotation of the emitter
        poseStack.m_85837_(0, 0.5, 0);
		// The focus part is shown only when the held focus is an excavation focus.
		this.emitter.m_171324_("focus").f_104207_ = bore.focus().m_41720_() instanceof ExcavationFocusItem;
        this.emitter.m_104301_(poseStack, consumer, light, overlay);
        poseStack.m_85849_();
        Entity camera = Minecraft.m_91087_().m_91288_();
        // The spin repeats every 45 ticks. At 8 degrees a tick that is one full turn, so it loops
        // without a jump.
        int life = (camera == null ? 0 : camera.f_19797_) % 45;
        float r = (life + partialTicks) * 8;
        for (int pc = 0; pc < 3; ++pc) {
			poseStack.m_85836_();
			// The squares step down 0.04 each, and the middle one spins the other way.
			poseStack.m_85837_(0.0D, -0.17D - 0.04D * pc, 0.0D);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
			poseStack.m_252781_(Axis.f_252403_.m_252977_(pc == 1 ? r : -r));
			poseStack.m_252781_(Axis.f_252436_.m_252977_(pc == 2 ? -10 : 10));
			// The sizes are 0.4, 0.3 and 0.2, and alpha is 1 for the first and 0.8 for the others.
			vortex(poseStack, buffer, 0.4F - 0.1F * pc, pc == 0 ? 1 : 0.8F, overlay);
			poseStack.m_85849_();
		}
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252403_.m_252977_(180));
        poseStack.m_85837_(0, 0.3, 0);
		poseStack.m_85841_(0.6f, 0.6f, 0.6f);
		this.jar.m_104301_(poseStack,
				buffer.m_6299_(TCRenderTypes.ghostModel(JAR_TEXTURE)),
				light, overlay);
		poseStack.m_85849_();
        // Popping back to the block corner here is what lets ArcaneBoreBeam use block-local
        // coordinates.
        poseStack.m_85849_();
        ArcaneBoreBeam.render(bore, partialTicks, poseStack, buffer);
    }

    // One textured vortex square of the given size, centred on the origin in the XY plane.
    private static void vortex(PoseStack poseStack, MultiBufferSource buffer, float size,
			float alpha, int overlay) {
		VertexConsumer consumer = buffer.m_6299_(RenderType
				.m_110473_(ResourceLocation.parse("thaumcraft:textures/misc/vortex.png")));
		PoseStack.Pose pose = poseStack.m_85850_();
		float r = size / 2.0F;
		float[][] verts = { { -r, r, 0.0F, 1.0F }, { r, r, 1.0F, 1.0F }, { r, -r, 1.0F, 0.0F },
				{ -r, -r, 0.0F, 0.0F } };
		for (float[] v : verts) {
			// Each corner maps to the matching corner of the full texture. The normal points along
			// +Z, and the packed light is fixed at 200.
			consumer.m_252986_(pose.m_252922_(), v[0], v[1], 0F).m_85950_(1.0F, 1.0F, 1.0F, alpha)
					.m_7421_(v[2], v[3]).m_86008_(overlay).m_85969_(200).m_252939_(pose.m_252943_(), 0.0F,
							0.0F, 1.0F)
					.m_5752_();
		}
	}

    @Override
    public boolean m_5932_(ArcaneBoreBlockEntity bore) {
        return true; // render even when the block itself is off screen
    }
}
