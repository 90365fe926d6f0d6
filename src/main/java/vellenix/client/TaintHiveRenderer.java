/*
 * Renders the taint hive entity as a wobbling, pulsing core above a base cube, with the core drawn
 * at a fixed light value. m_6973_ stores size and pulse in the model and m_7695_ reads them, so
 * each frame relies on that call order.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.TaintHiveEntity;

public class TaintHiveRenderer extends MobRenderer<TaintHiveEntity, TaintHiveRenderer.Model> {
	public TaintHiveRenderer(EntityRendererProvider.Context context) {
		super(context, new Model(), 0.25f);
	}

	@Override
	public ResourceLocation m_5478_(TaintHiveEntity entity) {
		return ResourceLocation.parse("thaumcraft:textures/models/taint_spore.png");
	}

	@Override
	protected float m_6441_(TaintHiveEntity entity) {
		return 0f;
	}

	static class Model extends EntityModel<TaintHiveEntity> {
		private final ModelPart core;
		private final ModelPart base;
		private float size;
		private float pulse;

		Model() {
			super(RenderType::m_110473_);
			MeshDefinition mesh = new MeshDefinition();
			// Two 16-unit cubes on a 64 by 64 texture: the core uses texture row 0, and the base
			// uses row 32 and is posed 16 units along y.
			mesh.m_171576_().m_171599_("core",
					CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-8, 0, -8, 16, 16, 16), PartPose.f_171404_);
			mesh.m_171576_().m_171599_("base",
					CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-8, -8, -8, 16, 16, 16),
					PartPose.m_171419_(0, 16, 0));
			ModelPart root = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
			core = root.m_171324_("core");
			base = root.m_171324_("base");
		}

		@Override
		public void m_6973_(TaintHiveEntity hive, float swing, float amount, float age, float yaw, float pitch) {
			// Wobble amplitude doubles from 0.02 to 0.04 while hive.f_20916_ is positive. The two
			// rotations oscillate at different rates of age.
			float intensity = hive.f_20916_ > 0 ? 0.04f : 0.02f;
			core.f_104203_ = intensity * Mth.m_14031_(age * 0.05f);
			core.f_104205_ = intensity * Mth.m_14031_(age * 0.10f);
			// A negative scale proportional to displaySize, so displaySize 2 gives -0.14. pulse
			// swings between -0.025 and 0.025 with the tick count.
			size = -0.07f * hive.displaySize;
			pulse = 0.025f * Mth.m_14031_(hive.f_19797_ * 0.075f);
		}

		@Override
		public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float red, float green,
				float blue, float alpha) {
			pose.m_85836_();
			pose.m_252880_(0, 1.6F, 0);
			// Stretches y by size + pulse while x and z use size - pulse, so the core bulges and
			// narrows in step. The following translate shifts it by half the y scale.
			pose.m_85841_(size - pulse, size + pulse, size - pulse);
			pose.m_252880_(0, -(size + pulse) / 2f, 0);
			// The core uses light 0xF000F0 instead of the given light. The base is drawn after the
			// pop, so the core's transforms do not apply to it.
			core.m_104306_(pose, buffer, 0xF000F0, overlay, red, green, blue, alpha);
			pose.m_85849_();
			base.m_104306_(pose, buffer, light, overlay, red, green, blue, alpha);
		}
	}
}
