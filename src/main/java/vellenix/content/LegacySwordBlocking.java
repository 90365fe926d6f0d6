/*
 * Forge hurt-event hook that passes damage for a player holding a SanitySoapItem in use through
 * LegacySwordRules.blockedDamage, with a flag taken from the source's damage tag.
 */
package vellenix.content;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LegacySwordBlocking {
	private LegacySwordBlocking() {
	}

	public static void hurt(LivingHurtEvent event) {
		// Non-players, players failing m_6117_, and any other used item keep the damage unchanged.
		if (!(event.getEntity() instanceof Player player)
			|| !player.m_6117_()
			|| !(player.m_21211_().m_41720_() instanceof SanitySoapItem))
			return;
		event.setAmount(
			LegacySwordRules.blockedDamage(
				event.getAmount(),
				event.getSource()
					.m_269533_(DamageTypeTags.f_268490_)));
	}
}
