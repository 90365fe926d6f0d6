/*
 * Game tests that run the Eerie features on a live server level: node biome conversion and
 * restoration, brainy zombie anger and curing, wisp aspects and combat, and Eerie spawn entries.
 * Each test builds its scenario at positions relative to the test structure, checks each
 * expectation with a message through test.m_246336_, and ends through pass. Tests that change
 * world biomes or shared TCConfig values save the old values first and put them back in finally
 * blocks, so later tests start from the same world and config even if a step fails.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EerieSystemServerTests {
	@GameTest(template = "tree_test_empty")
	public static void nodeBiomeEffectsAndRestoration(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(8, 4, 8));
		// Records the biome key of each column within 12 of origin on x and z, at most 25 × 25 =
		// 625 positions. Positions rejected by m_46805_ are skipped. The finally block rewrites
		// every recorded column.
		LinkedHashMap<BlockPos, ResourceKey<Biome>> originals = new LinkedHashMap<>();
		for (int x = -12; x <= 12; ++x) for (int z = -12; z <= 12; ++z) {
			BlockPos pos = origin.m_7918_(x, 0, z);
			if (!level.m_46805_(pos)) continue;
			originals.put(pos, level.m_7062_().m_204216_(pos).m_203543_().orElseThrow());
		}
		// Saved so the finally block can restore it. It is forced off to show that dark conversion
		// does not depend on the hard-nodes switch.
		boolean hardNodes = TCConfig.SERVER.hardNodes.get();
		try {
			TCConfig.SERVER.hardNodes.set(false);
			long seed = 37L;
			// choices replays seed 37 so that, once the level random is reseeded with the same
			// seed, darkTarget is the column the tick should pick. Each offset is the difference
			// of two draws bounded by 12. Changing the order or bounds of draws inside
			// NodeBiomeEffects.tick would break this prediction.
			RandomSource choices = RandomSource.m_216335_(seed);
			BlockPos darkTarget = origin.m_7918_(choices.m_188503_(12) - choices.m_188503_(12), 0,
					choices.m_188503_(12) - choices.m_188503_(12));
			// Puts the target column into Biomes.f_48202_ first, so the conversion is checked from
			// a known starting biome.
			WorldBiomeChanges.changeColumn(level, darkTarget, Biomes.f_48202_);
			level.f_46441_.m_188584_(seed);
			NodeBiomeEffects.tick(level, origin, AuraNodeType.DARK);
			test.m_246336_(level.m_7062_().m_204216_(darkTarget).m_203565_(TCBiomes.EERIE),
					"Dark node changes a stored biome even when hard node encounters are disabled");
			test.m_246336_(EtherealBloomBlockEntity.cleanse(level, darkTarget, darkTarget),
					"Bloom now restores registered Eerie biome");
			// Replays the same seed again, with draws bounded by 8, to predict the column the
			// tainted-node tick converts.
			choices = RandomSource.m_216335_(seed);
			BlockPos taintTarget = origin.m_7918_(choices.m_188503_(8) - choices.m_188503_(8),
					0, choices.m_188503_(8) - choices.m_188503_(8));
			level.f_46441_.m_188584_(seed);
			NodeBiomeEffects.tick(level, origin, AuraNodeType.TAINTED);
			test.m_246336_(level.m_7062_().m_204216_(taintTarget).m_203565_(TCBiomes.TAINTED_LAND),
					"Tainted node biome conversion is independent of hard node switch");
			// Pure conversion is aimed at exactly taintTarget, and must both report success and
			// leave that cell as magical forest.
			test.m_246336_(PureNodeBiomeConversion.convert(level, origin, taintTarget) && level
							.m_7062_().m_204216_(taintTarget).m_203565_(TCBiomes.MAGICAL_FOREST),
					"Pure node cleans the same exact storage cell");
			test.m_246336_(!NodeBiomeEffects.darkDimensionAllowed(
					level.m_7654_().m_129880_(Level.f_46429_)), "Dark nodes do not change Nether biomes");
			// The test structure has no player near origin, so the giant encounter must be
			// refused.
			test.m_246336_(!NodeBiomeEffects.spawnGiant(level, origin),
					"No dark-node giant encounter without a nearby player");
		} finally {
			TCConfig.SERVER.hardNodes.set(hardNodes);
			// Because the predicted offsets come from draws bounded by 12 and 8, both targets fall
			// inside the recorded square and are restored with everything else.
			originals.forEach((pos, biome) -> WorldBiomeChanges.changeColumn(level, pos, biome));
		}
		pass(test, "node-biomes-restoration");
	}

	@GameTest(template = "wand_test_empty")
	public static void brainyAngerPersistenceAndCure(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		GiantBrainyZombieEntity giant = TCEntities.GIANT_BRAINY_ZOMBIE.get().m_20615_(level);
		giant.m_20035_(test.m_177449_(new BlockPos(2, 3, 2)), 0.0F, 0.0F);
		// Expected base values: 60 from m_21233_, 7 for the Attributes.f_22281_ value, and 5 from
		// m_21230_.
		test.m_246336_(giant.m_21233_() == 60.0F
				&& giant.m_21133_(Attributes.f_22281_) == 7.0D
				&& giant.m_21230_() == 5, "Giant base health damage and inherited armor");
		// Fifteen zero-amount hits are enough to push anger to its cap of 2.0, even though the
		// damage itself is rejected.
		for (int i = 0; i < 15; ++i) giant.m_6469_(level.m_269111_().m_269264_(), 0.0F);
		test.m_246336_(giant.anger() == 2.0F, "Even rejected damage increases anger, capped at two");
		// One m_8107_ call must lower anger from 2.0 to about 1.998, and the Attributes.f_22281_
		// value must follow it to above 11.98.
		giant.m_8107_();
		test.m_246336_(Math.abs(giant.anger() - 1.998) < 0.0001
						&& giant.m_21133_(Attributes.f_22281_) > 11.98,
				"Anger decays and updates damage");
		// m_20205_ must equal 0.6 × anger, about 1.199 at anger 1.998.
		test.m_246336_(Math.abs(giant.m_20205_() - 0.6F
				* giant.anger()) < 0.001, "Physical size follows visible anger scale");
		giant.setVillager(true);
		CompoundTag tag = new CompoundTag();
		// Saves and loads a copy: anger is expected back at 1.0, while the villager flag survives.
		giant.m_7380_(tag);
		GiantBrainyZombieEntity loaded = TCEntities.GIANT_BRAINY_ZOMBIE.get().m_20615_(level);
		loaded.m_7378_(tag);
		test.m_246336_(loaded.anger() == 1.0F && loaded.villager(),
				"Anger resets on reload while villager form persists");
		var pos = test.m_177449_(new BlockPos(4, 3, 4));
		BrainyZombieEntity zombie = TCEntities.BRAINY_ZOMBIE.get().m_20615_(level);
		zombie.m_20035_(pos, 0.0F, 0.0F);
		zombie.setVillager(true);
		zombie.m_6863_(true);
		// A cure timer of 1 lets one m_8119_ call finish the cure. Afterwards the zombie must
		// report m_213877_, and exactly one villager within 2 of pos must report m_6162_.
		zombie.startCure(1);
		level.m_7967_(zombie);
		zombie.m_8119_();
		var nearby = level.m_45976_(
				Villager.class, new AABB(pos).m_82400_(2.0));
		test.m_246336_(zombie.m_213877_() && nearby.size() == 1 && nearby.get(0).m_6162_(),
				"Curing replaces zombie with baby villager");
		// Removes the spawned villager so it stays out of later tests in the same space.
		nearby.forEach(Entity::m_146870_);
		pass(test, "anger-save-cure");
	}

	@GameTest(template = "wand_test_empty")
	public static void wispAspectsCombatAndLoot(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		var pos = test.m_177449_(new BlockPos(3, 3, 3));
		WispEntity wisp = TCEntities.WISP.get().m_20615_(level);
		wisp.m_20035_(pos, 0.0F, 0.0F);
		// With type "aer", resolving must give exactly 3 aer and the identity
		// "Thaumcraft.WispTypeaer".
		wisp.setAspectTag("aer");
		test.m_246336_(wisp.m_21233_() == 22.0F
				&& wisp.m_21133_(Attributes.f_22281_) == 3.0D, "Wisp attributes");
		var resolved = EntityAspects.resolve(wisp);
		EntityAspectResolver.Result aspects = resolved.orElseThrow();
		test.m_246336_(aspects.aspects().amount(TCAspects.catalog().require("aer")) == 3
						&& aspects.legacyIdentity().equals("Thaumcraft.WispTypeaer"),
				"Primal type merges overlapping aspect and has qualified scan identity");
		CompoundTag tag = new CompoundTag();
		wisp.m_7380_(tag);
		WispEntity copy = TCEntities.WISP.get().m_20615_(level);
		copy.m_7378_(tag);
		test.m_246336_(copy.aspectTag().equals("aer"), "Type persists");
		IronGolem target = EntityType.f_20460_.m_20615_(level);
		target.m_20035_(pos.m_122030_(2), 0.0F, 0.0F);
		// The golem's velocity is zeroed so the zaps hit a stationary target.
		target.m_20256_(Vec3.f_82478_);
		float start = target.m_21223_();
		for (int i = 0; i < 30; ++i) {
			// Resetting f_19802_ before each of the 30 zaps lets every zap try to deal damage.
			// After each zap, attackCounter must fall between -20 and -1.
			target.f_19802_ = 0;
			wisp.zap(target);
			test.m_246336_(wisp.attackCounter >= -20
					&& wisp.attackCounter <= -1, "Zap resets old cooldown range");
		}
		test.m_246336_(target.m_21223_() < start, "Stationary target can take zap damage");
		// The wisp joins the level only now, so the 1000-point hit kills it in the world and its
		// drops appear within 2 of pos.
		level.m_7967_(wisp);
		wisp.m_6469_(level.m_269111_().m_287172_(), 1000.0F);
		var drops = level.m_45976_(
				ItemEntity.class, new AABB(pos).m_82400_(2.0));
		// Death must drop wisp essence that stores 2 aer.
		test.m_246336_(drops.stream().anyMatch(
						drop -> drop.m_32055_().m_150930_(TCItems.WISP_ESSENCE.get())
								&& TCItems.WISP_ESSENCE.get().storedAspects(drop.m_32055_())
								.amount(TCAspects.catalog().require("aer")) == 2),
				"Death produces two-aspect wisp essence");
		drops.forEach(Entity::m_146870_);
		// Setting the waypoint to the wisp's own position tests the zero-distance case. The test
		// passes only if the value from m_82556_ stays finite after m_8024_.
		wisp.waypoint = wisp.m_20182_();
		wisp.m_21557_(false);
		wisp.m_8024_();
		test.m_246336_(Double.isFinite(wisp.m_20184_().m_82556_()),
				"Coincident waypoint cannot create NaN velocity");
		pass(test, "wisp-aspects-combat-loot");
	}

	@GameTest(template = "tree_test_empty")
	public static void eerieBiomeEcology(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		var pos = test.m_177449_(new BlockPos(8, 3, 8));
		ResourceKey<Biome> original = level.m_7062_().m_204216_(pos).m_203543_().orElseThrow();
		try {
			// Reads the registered Eerie biome and expects these exact climate and colour values.
			var biome = level.m_9598_().m_175515_(Registries.f_256952_)
					.m_246971_(TCBiomes.EERIE).m_203334_();
			test.m_246336_(biome.m_47554_() == 0.5F && biome.m_47463_() == 2237081
					&& biome.m_47560_() == 3035999, "Eerie climate and palette");
			// The CREATURE list must keep an EntityType.f_20549_ entry with weight 3.
			test.m_246336_(biome.m_47518_().m_151798_(MobCategory.CREATURE)
					.m_146338_().stream().anyMatch(data -> data.f_48404_ == EntityType.f_20549_ && data.m_142631_().m_146281_() == 3), "Legacy creature-category bat entry retained");
			WorldBiomeChanges.changeColumn(level, pos, TCBiomes.EERIE);
			var event = new LevelEvent.PotentialSpawns(
					level, MobCategory.MONSTER, pos,
					biome.m_47518_().m_151798_(MobCategory.MONSTER));
			// If the lookup at pos does not report Eerie, the test scans the 4 × 4 group of
			// columns that contains pos and rebuilds the event at any of them that does; the last
			// match wins. For example, x = 13 gives 13 >> 2 = 3, so x values 12 to 15 are scanned.
			if (!level.m_204166_(pos).m_203565_(TCBiomes.EERIE)) {
				for (int x = 0; x < 4; ++x) for (int z = 0; z < 4; ++z) {
					var query = new BlockPos((pos.m_123341_() >> 2) * 4 + x, pos.m_123342_(),
							(pos.m_123343_() >> 2) * 4 + z);
					if (level.m_204166_(query).m_203565_(TCBiomes.EERIE)) {
						event = new LevelEvent.PotentialSpawns(
								level, MobCategory.MONSTER, query,
								biome.m_47518_().m_151798_(MobCategory.MONSTER));
					}
				}
			}
			test.m_246336_(level.m_9598_().m_175515_(Registries.f_256952_)
					.m_246971_(TCBiomes.EERIE).m_203656_(Tags.Biomes.IS_SPOOKY),
					"Spooky tag integrates champion location rules");
			// Called twice on purpose: add must keep the giant at weight 8 and list it exactly
			// once.
			EerieSpawning.potentialSpawns(event);
			EerieSpawning.potentialSpawns(event);
			test.m_246336_(event.getSpawnerDataList().stream().filter(
							data -> data.f_48404_ == TCEntities.GIANT_BRAINY_ZOMBIE.get()
									&& data.m_142631_().m_146281_() == 8).count() == 1L,
					"Giant entry has old weight without duplicates");
			test.m_246336_(event.getSpawnerDataList().stream().anyMatch(
					data -> data.f_48404_ == TCEntities.WISP.get() && data.m_142631_().m_146281_() == 3),
					"Wisp Eerie weight");
			// Fetches the config value by its path and casts it. The test expects this to be the
			// switch behind SpawnKind.WISPS.
			ForgeConfigSpec.BooleanValue wispSwitch = (ForgeConfigSpec.BooleanValue)
					TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_wisps");
			boolean previous = wispSwitch.get();
			try {
				wispSwitch.set(false);
				// A new event at the position chosen above, so no wisp entry from the earlier
				// calls is present when the switch is off.
				var disabled = new LevelEvent.PotentialSpawns(
						level, MobCategory.MONSTER, event.getPos(),
						biome.m_47518_().m_151798_(MobCategory.MONSTER));
				EerieSpawning.potentialSpawns(disabled);
				test.m_246336_(disabled.getSpawnerDataList().stream().noneMatch(
								data -> data.f_48404_ == TCEntities.WISP.get()),
						"Live config switch removes future wisp spawning without resource regeneration");
			} finally {
				wispSwitch.set(previous);
			}
		} finally {
			// Restores the column's original biome even if an earlier step failed.
			WorldBiomeChanges.changeColumn(level, pos, original);
		}
		pass(test, "biome-ecology");
	}

	/**
	 * Logs the test name, then calls m_177412_. Each test calls this as its final step.
	 */
	private static void pass(GameTestHelper test, String name) {
		LogUtils.getLogger().info("Eerie system test passed: {}", name);
		test.m_177412_();
	}
}
