/*
 * Renders the inhabited zombie as a humanoid model with one fixed skin, a 0.5 shadow radius and an
 * armour layer built from CultistRenderer's models.
 */
package vellenix.client;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.InhabitedZombieEntity;

public class InhabitedZombieRenderer extends HumanoidMobRenderer<InhabitedZombieEntity, HumanoidModel<InhabitedZombieEntity>> {
	private static final ResourceLocation SKIN = ResourceLocation.parse("thaumcraft:textures/models/czombie.png");

	public InhabitedZombieRenderer(EntityRendererProvider.Context context) {
		// The body uses the stock humanoid mesh with no deformation on a 64×64 texture. Its
		// animation override runs the default humanoid posing first and then the AnimationUtils
		// helper, so the helper's adjustments are applied on top of the default pose.
		super(context, new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(
				CubeDeformation.f_171458_, 0.0F), 64, 64).m_171564_()) {
			@Override
			public void m_6973_(InhabitedZombieEntity entity, float limbAngle, float limbDistance, float age,
					float yaw, float pitch) {
				super.m_6973_(entity, limbAngle, limbDistance, age, yaw, pitch);
				AnimationUtils.m_102102_(f_102812_, f_102811_, false, f_102608_, age);
			}
		}, 0.5F);
		// The inner and outer armour models come from CultistRenderer at sizes 0.5 and 1.0.
		m_115326_(new HumanoidArmorLayer<>(this, CultistRenderer.model(0.5F),
				CultistRenderer.model(1.0F), context.m_266367_()));
	}

	@Override
	public ResourceLocation m_5478_(InhabitedZombieEntity entity) {
		return SKIN;
	}
}
