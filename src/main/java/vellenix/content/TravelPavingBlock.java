/*
 * Paving block with fixed strength, sound and a light value of 9, whose step handler gives each
 * living entity two 40-tick effects and, when f_46443_ is set, a sparkle effect.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.client.ClientFocusEffects;

public class TravelPavingBlock extends Block {
	public TravelPavingBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 10.0F)
				.m_60918_(SoundType.f_56742_).m_60953_(state -> 9)
				.m_60922_((state, level, position, type) -> false));
	}

	@Override
	public void m_141947_(Level level, BlockPos position, BlockState state, Entity entity) {
		if (entity instanceof LivingEntity living) {
			if (level.f_46443_) ClientFocusEffects.blockSparkle(level, position, 0x8000, 5);
			// Each step call applies a fresh 40-tick instance of both effects, with amplifiers 1
			// and 0.
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 1));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 40, 0));
		}
		// The parent handler still runs for every entity, living or not.
		super.m_141947_(level, position, state, entity);
	}
}
