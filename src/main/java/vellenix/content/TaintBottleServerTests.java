/*
 * Game tests for the taint bottle. The first sets up an 11×11 floor with a fixed biome and several
 * mobs, then calls the impact directly with fixed seeds and checks effect range, exclusions, biome
 * change, fibre placement and that the impact can't repeat. It restores every biome afterwards.
 * The second finds the crucible recipe and checks its catalyst and research rules and the
 * scribing-tool marker. It then throws bottles from a fake player in both ability modes and checks
 * stack use and projectile launch.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TaintBottleServerTests {
	@GameTest(template = "wand_test_empty")
	public static void taintBottleImpactAndBiome(GameTestHelper test) {
		var level = test.m_177100_();
		var pos = test.m_177449_(new BlockPos(4, 4, 4));
		var cow = EntityType.f_20557_.m_20615_(level);
		var zombie = EntityType.f_20501_.m_20615_(level);
		var outside = EntityType.f_20557_.m_20615_(level);
		var tainted = TCEntities.TAINT_SPIDER.get().m_20615_(level);
		// Relative to the bottle at +0.2, +0.2, this entity is 4.3 away on both x and z. That is
		// inside the 5-block half-width, but about 6.1 away on the diagonal, which shows the area
		// is a cube.
		cow.m_6034_(pos.m_123341_() + 4.5, pos.m_123342_(), pos.m_123343_() + 4.5);
		zombie.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		// At +7 on x it is 6.8 from the bottle, outside the cube.
		outside.m_6034_(pos.m_123341_() + 7, pos.m_123342_(), pos.m_123343_());
		// It stands next to the impact and must still go unaffected, so this relies on the
		// TaintedMob exclusion.
		tainted.m_6034_(pos.m_123341_() + 1, pos.m_123342_(), pos.m_123343_());
		level.m_7967_(tainted); level.m_7967_(cow); level.m_7967_(zombie); level.m_7967_(outside);
		// Offsets -5 to 5 cover every column that the -4 to 4 placement offsets can reach. Each
		// column gets a Blocks.f_50069_ floor below it and Blocks.f_50016_ in it, and all columns
		// are set to one biome so none starts as tainted land.
		var originalBiomes = new HashMap<BlockPos, ResourceKey<Biome>>();
		for (var x = -5; x <= 5; x++)
			for (var z = -5; z <= 5; z++) {
				var block = pos.m_7918_(x, 0, z);
				originalBiomes.put(block, level.m_204166_(block).m_203543_().orElseThrow());
				level.m_7731_(block.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
				level.m_7731_(block, Blocks.f_50016_.m_49966_(), 3);
			}
		WorldBiomeChanges.changeColumns(level, originalBiomes.keySet(), Biomes.f_48202_);
		// The finally block removes the mobs and puts back each recorded biome even when an
		// assertion throws.
		try {
			var bottle = new TaintBottleEntity(TCEntities.TAINT_BOTTLE.get(), level);
			bottle.m_6034_(pos.m_123341_() + .2, pos.m_123342_(), pos.m_123343_() + .2);
			// Fixed seeds for both the projectile's and the level's random source make the ten
			// placement attempts repeat exactly.
			bottle.seedImpact(0x399);
			level.f_46441_.m_188584_(0x2CE);
			bottle.m_6532_(new BlockHitResult(bottle.m_20182_(), Direction.UP, pos.m_7495_(), false));
			test.m_246336_(bottle.m_213877_() && cow.m_21023_(TCEffects.FLUX_TAINT.get())
					&& cow.m_21124_(TCEffects.FLUX_TAINT.get()).m_19557_() == 100,
					"Impact applies 100 ticks throughout the cube, including diagonal corners outside a sphere");
			test.m_246336_(!zombie.m_21023_(TCEffects.FLUX_TAINT.get()) && !outside.m_21023_(TCEffects.FLUX_TAINT.get())
					&& !tainted.m_21023_(TCEffects.FLUX_TAINT.get()), "Undead and out-of-range entities are excluded");
			test.m_246336_(originalBiomes.keySet().stream().anyMatch(block -> level.m_204166_(block).m_203565_(TCBiomes.TAINTED_LAND))
					&& originalBiomes.keySet().stream().anyMatch(block -> level.m_8055_(block).m_60713_(TCArcane.TAINT_FIBRES.get())),
					"Impact changes biome and places supported fibres");
			// After the effect is cleared, a second impact must find the bottle already marked and
			// removed.
			cow.m_21219_();
			bottle.m_6532_(new EntityHitResult(cow));
			test.m_246336_(!cow.m_21023_(TCEffects.FLUX_TAINT.get()), "Removed projectile cannot repeat impact");
		} finally {
			cow.m_146870_(); zombie.m_146870_(); outside.m_146870_(); tainted.m_146870_();
			originalBiomes.forEach((block, biome) -> WorldBiomeChanges.changeColumn(level, block, biome));
		}
		pass(test, "impact-biome-immunity");
	}

	@GameTest(template = "wand_test_empty")
	public static void taintBottleRecipeAndThrow(GameTestHelper test) {
		var level = test.m_177100_();
		var item = TCItems.TAINT_BOTTLE.get();
		// 8 vitium and 8 praecantatio with an aer-filled phial as catalyst. The research check
		// accepts only "BOTTLETAINT".
		var aspects = new AspectAmounts().add(TCAspects.catalog().require("vitium"), 8)
				.add(TCAspects.catalog().require("praecantatio"), 8);
		var input = new CrucibleRecipe.Input(EssentiaPhialItem.filled(TCAspects.catalog().require("aer")),
				aspects, research -> research.equals("BOTTLETAINT"));
		var recipe = CrucibleRecipe.find(level, input).orElseThrow();
		test.m_246336_(recipe.m_5874_(input, level.m_9598_()).m_150930_(item),
				"Old catalyst matcher accepts any filled phial despite the displayed taint aspect");
		// The same catalyst with a research check that always fails must not match.
		test.m_246336_(!recipe.catalystMatches(new ItemStack(TCItems.EMPTY_PHIAL.get()))
				&& !recipe.m_5818_(new CrucibleRecipe.Input(input.m_8020_(0), aspects, research -> false), level),
				"Empty phial and missing research are rejected");

		var stack = new ItemStack(item, 8);
		// m_41741_ must report 8, and the bottle has to pass ScribingToolsItem.accepts while
		// giving zero ink.
		test.m_246336_(stack.m_41741_() == 8 && ScribingToolsItem.accepts(stack)
				&& ScribingToolsItem.ink(stack) == 0, "Bottle retains old scribing marker but has no usable ink");
		var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BottleTest"));
		var pos = test.m_177449_(new BlockPos(3, 4, 3));
		player.m_6034_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5);
		// With f_35937_ false the first use must take the stack from 8 to 7. With it true, the
		// second use must leave it at 7.
		player.m_146926_(0); player.m_146922_(0); player.m_150110_().f_35937_ = false;
		player.m_21008_(InteractionHand.MAIN_HAND, stack);
		item.m_7203_(level, player, InteractionHand.MAIN_HAND);
		test.m_246336_(stack.m_41613_() == 7, "Survival throw consumes one bottle");
		player.m_150110_().f_35937_ = true;
		item.m_7203_(level, player, InteractionHand.MAIN_HAND);
		test.m_246336_(stack.m_41613_() == 7, "Creative throw preserves stack");
		// At pitch and yaw 0 each projectile should get a positive vertical velocity and a speed
		// within 0.04 of 0.5.
		var thrown = level.m_45976_(TaintBottleEntity.class, new AABB(pos).m_82400_(3));
		test.m_246336_(thrown.size() == 2 && thrown.stream().allMatch(bottle -> bottle.m_19749_() == player
				&& bottle.m_20184_().f_82480_ > 0 && Math.abs(bottle.m_20184_().m_82553_() - .5) < .04),
				"Both uses spawn owned upward-angled projectiles at old launch speed");
		thrown.forEach(Entity::m_146870_);
		pass(test, "recipe-throw-scribing");
	}

	/**
	 * Logs the named case and calls the helper's m_177412_.
	 */
	private static void pass(GameTestHelper test, String name) {
		LogUtils.getLogger().info("Taint bottle test passed: {}", name);
		test.m_177412_();
	}
}
