/*
 * When m_6883_ runs with f_46443_ false for a living entity that lacks FLUX_TAINT and has
 * m_21222_() false, a random check may apply FLUX_TAINT for 120. A Player is also sent a message
 * naming the stack in DARK_PURPLE italics and loses one matching item.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item that may inflict flux taint on whoever carries it.
 */
public class TaintedResourceItem extends Item {
	public TaintedResourceItem() {
		super(new Properties());
	}
	
	@Override
	public void m_6883_(ItemStack stack, Level level, Entity entity, int index, boolean sel) {
		RandomSource rng = level.f_46441_;
		// The m_188503_(4321) draw must not exceed m_41613_(), so larger stacks pass more often.
		if (!level.f_46443_ && entity instanceof LivingEntity living
			&& !living.m_21222_() && !living.m_21023_(TCEffects.FLUX_TAINT.get())
			&& rng.m_188503_(4321) <= stack.m_41613_()
		) {
			living.m_7292_(new MobEffectInstance(
				TCEffects.FLUX_TAINT.get(), 120, 0, false, true
			));
			
			if (entity instanceof Player player) {
				player.m_5661_(Component.m_237110_("tc.taint_item_poison", (
					stack.m_41786_().m_6881_()
					.m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC)
				)), false);
				
				// drop by one
				for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
					// Scans f_35974_ by index and shrinks only the first stack that matches this
					// item, which need not be the stack passed in.
					ItemStack item = player.m_150109_().f_35974_.get(i);
					if (item.m_150930_(this)) {
						item.m_41774_(1);
						return;
					}
				}
			}
		}
	}
}
