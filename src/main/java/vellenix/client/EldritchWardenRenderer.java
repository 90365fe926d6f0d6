/*
 * Renders the eldritch warden with the shared guardian model scaled by 1.5, plus a layer that
 * redraws its eye with a pulsing value. m_7392_ sinks the whole model by a fraction of its height
 * that grows with spawnTimer, then hands over to the usual mob rendering. The same texture serves
 * every render type chosen here and the eye layer.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import vellenix.content.EldritchWardenEntity;

/** Renders the eldritch warden with a pulsing eye layer, lowered into the ground while it spawns. */
public class EldritchWardenRenderer
		extends MobRenderer<EldritchWardenEntity, EldritchGuardianModel<EldritchWardenEntity>> {
	private static final ResourceLocation TEXTURE = ResourceLocation.parse(
			"thaumcraft:textures/models/eldritch_warden.png");

	public EldritchWardenRenderer(EntityRendererProvider.Context context) {
		super(context, new EldritchGuardianModel<>(), 0.5f);
		m_115326_(new RenderLayer<>(this) {
			@Override
			public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, EldritchWardenEntity entity,
					float walk, float amount, float partial, float age, float yaw, float pitch) {
				// Recomputed each frame from the entity's tick counter, so the eye value moves
				// around 210 by up to 15 either way.
				int pulse = (int) (210f + Mth.m_14031_(entity.f_19797_ / 3f) * 15f);
				m_117386_().renderEye(pose, buffers.m_6299_(TCRenderTypes.eldritchEye(TEXTURE)), pulse);
			}
		});
	}

	@Override
	public ResourceLocation m_5478_(EldritchWardenEntity entity) {
		return TEXTURE;
	}

	@Override
	protected RenderType m_7225_(EldritchWardenEntity entity, boolean visible, boolean translucent,
			boolean glowing) {
		// When neither visible nor translucent, one type is used if glowing and null otherwise,
		// which leaves the body undrawn; all other cases use m_110473_.
		return !visible && !translucent ? glowing ? RenderType.m_110491_(TEXTURE) : null
				: RenderType.m_110473_(TEXTURE);
	}

	@Override
	protected void m_7546_(EldritchWardenEntity entity, PoseStack pose, float partial) {
		pose.m_85841_(1.5f, 1.5f, 1.5f);
	}

	@Override
	public void m_7392_(EldritchWardenEntity entity, float yaw, float partial, PoseStack pose,
			MultiBufferSource buffers, int light) {
		// Push and pop around the super call keep the sinking offset from reaching later
		// renderers.
		pose.m_85836_();
		// The drop is height * spawnTimer / 150; at spawnTimer 75 the model sits half its height
		// lower, and at 0 it is not lowered.
		pose.m_252880_(0f, -entity.m_20206_() * entity.spawnTimer() / 150f, 0f);
		super.m_7392_(entity, yaw, partial, pose, buffers, light);
		pose.m_85849_();
	}
}
