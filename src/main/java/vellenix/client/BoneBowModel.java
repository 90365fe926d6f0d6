/*
 * Wraps a bow's baked model so that override selections and hand transforms stay on the wrapper.
 * Overrides ask the wrapped model and cache one wrapper per selected variant. Third-person hands
 * get a fixed chain of rotations, scales and moves applied straight to the pose; other contexts
 * use the wrapped model's transform.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.BakedModelWrapper;

class BoneBowModel extends BakedModelWrapper<BakedModel> {
	/**
	 * Identity keys give each distinct baked variant exactly one wrapper, even when models compare
	 * equal.
	 */
	private final Map<BakedModel, BakedModel> variants = new IdentityHashMap<>();

	BoneBowModel(BakedModel original) {
		super(original);
	}

	@Override
	public ItemOverrides m_7343_() {
		return new ItemOverrides() {
			@Override
			public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level,
					LivingEntity entity, int seed) {
				BakedModel selected = BoneBowModel.this.originalModel.m_7343_().m_173464_(
						BoneBowModel.this.originalModel, stack, level, entity, seed);
				// A null or unchanged selection returns this wrapper, so the item keeps its custom
				// hand transform instead of the plain model.
				return selected == null || selected == BoneBowModel.this.originalModel
						? BoneBowModel.this
						: BoneBowModel.this.variants.computeIfAbsent(selected, BoneBowModel::new);
			}
		};
	}

	@Override
	public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean forLeftHand) {
		// The wrapped model's return value is ignored and this is returned, so rendering continues
		// with the wrapper.
		if (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
				&& context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
			this.originalModel.applyTransform(context, pose, forLeftHand);
			return this;
		}

		// Mirroring x before the chain flips the whole pose for the left hand.
		if (forLeftHand)
			pose.m_85841_(-1, 1, 1);
		pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(-20));
		pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(90));
		pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(-60));
		// The chain's scales multiply to about 2.667 × 0.625 × 1.5 = 2.5, with y flipped by the
		// negative 0.625.
		pose.m_85841_(0.6666667F * 4, 0.6666667F * 4, 0.6666667F * 4);
		pose.m_85837_(-0.25, -0.1875, 0.1875);
		pose.m_85837_(0, 0.125, 0.3125);
		pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-20));
		pose.m_85841_(0.625F, -0.625F, 0.625F);
		pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-100));
		pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(45));
		pose.m_85837_(0, -0.3, 0);
		pose.m_85841_(1.5F, 1.5F, 1.5F);
		pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(50));
		pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(335));
		pose.m_85837_(-0.9375, -0.0625, 0);
		pose.m_85837_(1.0 / 2, 1.0 / 2, -1.0 / 32);
		return this;
	}
}
