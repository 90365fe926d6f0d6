/*
 * Forge event handlers that turn a server-side death under flux taint into a tainted replacement
 * mob. Entities without the effect, and entities that are already TaintedMob, only get
 * DeathAspectDrops. Recognised animal, creeper and villager types map to a TaintedAnimalEntity
 * kind, and any other entity becomes a ThaumicSlime sized from m_21233_. A separate join handler
 * gives iron golems the tainted-village defend goal.
 */
package vellenix.content;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class TaintDeathConversion {
	private TaintDeathConversion() { }
	@SubscribeEvent public static void joined(EntityJoinLevelEvent event) {
		// Only on the server side, the goal is added at priority 1 to every iron golem that joins.
		if (!event.getLevel().f_46443_ && event.getEntity() instanceof IronGolem golem)
			golem.f_21346_.m_25352_(1, new TaintedVillageGoals.Defend(golem));
	}
	@SubscribeEvent public static void died(LivingDeathEvent event) {
		var entity = event.getEntity();
		if (!(entity.m_9236_() instanceof ServerLevel level)) return;
		if (entity instanceof TaintedMob || !entity.m_21023_(TCEffects.FLUX_TAINT.get())) {
			DeathAspectDrops.drop(entity);
			return;
		}
		// An entity that matches none of these tests gets null, which selects the slime fallback
		// below.
		var kind = entity instanceof Creeper ? TaintedAnimalEntity.Kind.CREEPER
				: entity instanceof Sheep ? TaintedAnimalEntity.Kind.SHEEP
				: entity instanceof Cow ? TaintedAnimalEntity.Kind.COW
				: entity instanceof Pig ? TaintedAnimalEntity.Kind.PIG
				: entity instanceof Chicken ? TaintedAnimalEntity.Kind.CHICKEN
				: entity instanceof Villager ? TaintedAnimalEntity.Kind.VILLAGER : null;
		var replacement = kind != null ? TCEntities.taintedAnimal(kind).m_20615_(level)
				: TCEntities.THAUMIC_SLIME.get().m_20615_(level);
		if (kind == null && replacement instanceof ThaumicSlimeEntity slime)
			slime.setSlimeSize(1 + (int) Math.min(entity.m_21233_() / 10, 6));
		// m_20615_ can yield null, and then nothing is spawned or removed.
		if (replacement == null) return;
		replacement.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), 0);
		// The dead entity is only discarded if the replacement was actually added, and players are
		// never discarded.
		if (level.m_7967_(replacement) && !(entity instanceof Player))
			entity.m_146870_();
	}
}
