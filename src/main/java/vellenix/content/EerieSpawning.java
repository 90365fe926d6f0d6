/*
 * Adjusts monster spawn lists and supplies spawn-placement checks for the mod's zombies and wisps.
 * potentialSpawns takes a Forge potential-spawns event and appends weighted entries chosen by the
 * biome at the event position, each gated by a TCConfig.SERVER switch; add skips any type already
 * listed, so calling it again adds no duplicates. zombie and wisp combine the same switches with
 * legacyDarkness, a randomized light check. wisp also limits natural spawns by position, biome and
 * how many wisps are already nearby.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.LevelEvent;

import vellenix.config.TCConfig;

public class EerieSpawning {
	private EerieSpawning() {
	}

	/**
	 * Only the MONSTER category is changed. For example, in Eerie with every switch on, this adds
	 * brainy zombie 32, giant 8, wisp 3 and eldritch guardian 1, each only if that type is not
	 * already listed.
	 */
	public static void potentialSpawns(LevelEvent.PotentialSpawns event) {
		if (event.getMobCategory() != MobCategory.MONSTER) return;
		Holder<Biome> biome = event.getLevel().m_204166_(event.getPos());
		// This wisp entry has its own duplicate check because it uses a group size of 1 to 2,
		// while add always uses 1 to 1.
		if (biome.m_203565_(TCBiomes.MAGICAL_FOREST)
				&& TCConfig.SERVER.spawns(TCConfig.SpawnKind.WISPS)
				&& event.getSpawnerDataList().stream().noneMatch(data -> data.f_48404_ == TCEntities.WISP.get()))
			event.addSpawnerData(NaturalSpawnEntries.get(TCEntities.WISP.get(), 10, 1, 2));
		if (biome.m_203565_(TCBiomes.EERIE)) {
			if (TCConfig.SERVER.spawns(TCConfig.SpawnKind.ANGRY_ZOMBIES)) {
				add(event, TCEntities.BRAINY_ZOMBIE.get(), 32);
				add(event, TCEntities.GIANT_BRAINY_ZOMBIE.get(), 8);
			}
			if (TCConfig.SERVER.spawns(TCConfig.SpawnKind.WISPS)) add(event, TCEntities.WISP.get(), 3);
			if (TCConfig.SERVER.spawns(TCConfig.SpawnKind.ELDERCREATURES)) add(event, TCEntities.ELDRITCH_GUARDIAN.get(), 1);
			// Returning here means an Eerie position never reaches the checks for the Biomes
			// constants below.
			return;
		}
		if (biome.m_203565_(Biomes.f_48209_)
				&& TCConfig.SERVER.spawns(TCConfig.SpawnKind.WISPS))
			add(event, TCEntities.WISP.get(), 5);
		// The non-empty check keeps biomes that have no monster entries free of brainy zombies.
		if (TCConfig.SERVER.spawns(TCConfig.SpawnKind.ANGRY_ZOMBIES)
				&& !event.getSpawnerDataList().isEmpty()
				&& (biome.m_203565_(Biomes.f_48205_)
				|| biome.m_203565_(Biomes.f_48202_)
				|| biome.m_203565_(Biomes.f_48206_)
				|| biome.m_203565_(Biomes.f_48222_)))
			add(event, TCEntities.BRAINY_ZOMBIE.get(), 10);
	}

	/**
	 * Duplicates are detected by entity type identity, so an entry that is already listed keeps
	 * its own weight.
	 */
	private static void add(LevelEvent.PotentialSpawns event, EntityType<?> type, int weight) {
		if (event.getSpawnerDataList().stream().noneMatch(data -> data.f_48404_ == type))
			event.addSpawnerData(NaturalSpawnEntries.get(type, weight, 1, 1));
	}

	// Random sky-light threshold, then a random block-light threshold (thunder-aware).
	static boolean legacyDarkness(
			ServerLevelAccessor level, BlockPos pos, RandomSource random
	) {
		// Peaceful difficulty always fails. Otherwise sky light above one random threshold fails,
		// and the result then depends on a second, smaller random threshold.
		if (level.m_46791_() == Difficulty.PEACEFUL
				|| level.m_45517_(LightLayer.SKY, pos) > random.m_188503_(32)) return false;
		return (level.m_6018_().m_46470_()
				? level.m_46849_(pos, 10)
				: level.m_46803_(pos)) <= random.m_188503_(8);
	}

	public static boolean zombie(
			EntityType<? extends BrainyZombieEntity> type, ServerLevelAccessor level,
			MobSpawnType reason, BlockPos pos, RandomSource random
	) {
		return TCConfig.SERVER.spawns(TCConfig.SpawnKind.ANGRY_ZOMBIES)
				&& legacyDarkness(level, pos, random)
				&& Mob.m_217057_(type, level, reason, pos, random);
	}

	public static boolean wisp(
			EntityType<WispEntity> type, ServerLevelAccessor level,
			MobSpawnType reason, BlockPos pos, RandomSource random
	) {
		Holder<Biome> biome = level.m_204166_(pos);
		boolean natural = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
		// Only NATURAL and CHUNK_GENERATION spawns are limited by position and biome. Other spawn
		// reasons skip this check and go straight to the switch, darkness and crowding tests. A
		// natural spawn fails if pos.m_123342_() is negative, or if the biome is not magical
		// forest, not Eerie and not in the BiomeTags.f_207612_ tag.
		if (natural && (pos.m_123342_() < 0 || !(biome.m_203565_(TCBiomes.MAGICAL_FOREST)
				|| biome.m_203565_(TCBiomes.EERIE) || biome.m_203656_(BiomeTags.f_207612_)))) return false;
		// Crowding cap: with 8 or more WispEntity instances inside the box built from pos with
		// m_82400_(16.0D), the spawn fails.
		return TCConfig.SERVER.spawns(TCConfig.SpawnKind.WISPS)
				&& legacyDarkness(level, pos, random)
				&& level.m_6018_().m_45976_(
				WispEntity.class, new AABB(pos).m_82400_(16.0D)).size() < 8;
	}
}
