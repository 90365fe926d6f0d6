/*
 * Game tests for the arcane lamps. They cover fuel drawn from an essentia jar under the lamp, the
 * fuel reserve and saving, which plants count as growth candidates, full growth scans, stored and
 * delayed growth updates, the fertility lamp's animal limit, and the invisible light blocks and
 * support rules. Each test builds its blocks in the empty "wand_test_empty" template and calls the
 * lamp's fuel or tick methods directly, so results do not depend on world timing. Every path ends
 * in pass, which logs the behaviour name and marks the test done.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

/**
 * With prefixing turned off, the template name is used exactly as written, not prefixed with the
 * class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ArcaneLampServerTests {
	/**
	 * The jar sits directly under the lamp, so the lamp must draw its fuel through its bottom
	 * face.
	 */
	@GameTest(template = "wand_test_empty")
	public static void lampFuelUsesFacingReserveAndLegacySuction(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(2, 3, 2));
		level.m_7731_(origin.m_7495_(), TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
		EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity)level.m_7702_(origin.m_7495_());
		jar.addToContainer(TCAspects.get(LegacyAspect.PLANT), 4);
		level.m_7731_(origin, TCArcane.GROWTH_LAMP.get().m_49966_(), 3);
		ArcaneLampBlockEntity lamp = (ArcaneLampBlockEntity)level.m_7702_(origin);

		// The jar starts with 4 herba and the check expects 2 left. One point gives the 100
		// charges and the other is held as the reserve flag.
		for (int i = 0; i < 7; i++)
			lamp.fuel().tick();
		test.m_246336_(lamp.fuel().charges() == 100 && lamp.fuel().reserve() && jar.amount() == 2,
				"Two herba points fill one hundred updates and one reserve through the bottom port");
		test.m_246336_(lamp.suction(Direction.DOWN) == 0 && lamp.suction(Direction.UP) == 0
					&& !lamp.canOutput(Direction.DOWN),
				"Full growth lamp has no suction and cannot output");

		// Spending all 100 charges and ticking once must refill from the reserve. The jar must
		// still hold 2, so no new point is drawn.
		lamp.fuel().consume(100);
		lamp.fuel().tick();
		test.m_246336_(lamp.fuel().charges() == 100 && !lamp.fuel().reserve(),
				"Reserve replenishes the next hundred updates without consuming another source point");

		// The saved tag is loaded into a fresh entity on the same block state, so the charges and
		// reserve must be in the saved data, not only in memory.
		CompoundTag saved = lamp.m_187482_();
		ArcaneLampBlockEntity reloaded = new ArcaneLampBlockEntity(origin, lamp.m_58900_());
		reloaded.m_142466_(saved);
		test.m_246336_(reloaded.fuel().charges() == 100 && !reloaded.fuel().reserve(),
				"Fuel survives block entity storage");

		jar.empty();
		jar.addToContainer(TCAspects.get(LegacyAspect.LIFE), 8);
		// Replacing the block gives the position a new block entity, so the lamp reference is
		// fetched again.
		level.m_7731_(origin, TCArcane.FERTILITY_LAMP.get().m_49966_(), 3);
		lamp = (ArcaneLampBlockEntity)level.m_7702_(origin);
		// With 8 life points in the jar, 25 ticks should leave 4 in the jar and 4 charges, one
		// charge per point. At that fill level, downward suction should read 88.
		for (int i = 0; i < 25; i++)
			lamp.fuel().tick();
		test.m_246336_(lamp.fuel().charges() == 4 && jar.amount() == 4
					&& lamp.suction(Direction.DOWN) == 88,
				"Fertility stores four life points with the original declining suction");
		pass(test, "fuel-and-persistence");
	}

	@GameTest(template = "wand_test_empty")
	public static void growthCandidatesAndCompleteScanRemainSafe(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(2, 4, 2));
		BlockPos crop = origin.m_122030_(2);
		level.m_7731_(crop.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
		level.m_7731_(crop, Blocks.f_50092_.m_49966_(), 2);
		// Three cases follow: a crop in its default young state is accepted, the same crop at age
		// 7 is rejected, and a different crop block is rejected. The position is then cleared
		// before the scan.
		test.m_246336_(LampPlantGrowth.candidate(level, crop), "Young old crops accept growth updates");

		level.m_7731_(crop, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 2);
		test.m_246336_(!LampPlantGrowth.candidate(level, crop), "Mature wheat is skipped");
		level.m_7731_(crop, Blocks.f_50444_.m_49966_(), 2);
		test.m_246336_(!LampPlantGrowth.candidate(level, crop),
				"Post-TC4 crops are not automatically adapted");
		level.m_7731_(crop, Blocks.f_50016_.m_49966_(), 2);

		level.m_7731_(origin.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
		level.m_7731_(origin, TCArcane.GROWTH_LAMP.get().m_49966_(), 3);
		ArcaneLampBlockEntity lamp = (ArcaneLampBlockEntity)level.m_7702_(origin);
		// A tag holding only "charges" = 1000 fuels the lamp without a jar.
		CompoundTag charged = new CompoundTag();
		charged.m_128405_("charges", 1000);
		lamp.m_142466_(charged);
		// 340 ticks is more than 2 × 169 = 338, the span that the message gives for two complete
		// scans. The charges check also shows the loop finished without throwing.
		for (int i = 0; i < 340; i++)
			ArcaneLampBlockEntity.tick(level, origin, lamp.m_58900_(), lamp);
		test.m_246336_(lamp.fuel().charges() > 0,
				"Two complete 169-column scans do not crash on their final entry");

		level.m_7731_(crop.m_7495_(), Blocks.f_49992_.m_49966_(), 3);
		// A cactus at age 15 grows a new block above itself on its next growth step, so success
		// shows up at the position above.
		level.m_7731_(crop, Blocks.f_50128_.m_49966_()
				.m_61124_(CactusBlock.f_51131_, 15), 2);
		LampPlantGrowth.schedule(level, crop, level.m_8055_(crop));
		// The pending store is saved, loaded and saved again. The two tags must match, and the
		// "updates" list of compound tags (type 10) must not be empty.
		CompoundTag saved = LampPlantGrowth.pending(level).m_7176_(new CompoundTag());
		CompoundTag restored = LampPlantGrowth.Pending.load(saved).m_7176_(new CompoundTag());
		test.m_246336_(saved.equals(restored)
					&& !saved.m_128437_("updates", 10).isEmpty(),
				"Scheduled block identity, position and due tick survive storage");
		test.m_246336_(level.m_46859_(crop.m_7494_()),
				"Growth is scheduled rather than applied immediately");
		// The check and pass run inside the delayed callback, so the test only succeeds once the
		// scheduled growth has happened 3 ticks later.
		test.m_177306_(3L, () -> {
			test.m_246336_(level.m_8055_(crop.m_7494_()).m_60713_(Blocks.f_50128_),
					"The scheduled update invokes actual vanilla cactus growth");
			pass(test, "growth-candidates-full-scan-and-scheduled-update");
		});
	}

	@GameTest(template = "wand_test_empty")
	public static void fertilityPopulationLimitAndPairSelection(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(2, 3, 2));
		level.m_7731_(origin, TCArcane.FERTILITY_LAMP.get().m_49966_(), 3);
		ArcaneLampBlockEntity lamp = (ArcaneLampBlockEntity)level.m_7702_(origin);
		CompoundTag charges = new CompoundTag();
		// Four charges are enough for two pairs at two charges each, so only the population rule
		// can stop breeding in the first check.
		charges.m_128405_("charges", 4);
		lamp.m_142466_(charges);
		ArrayList<Cow> cows = new ArrayList<>();
		for (int i = 0; i < 8; ++i) {
			Cow cow = EntityType.f_20557_.m_20615_(level);
			cow.m_6034_(origin.m_123341_() + 1.5, origin.m_123342_(), origin.m_123343_() + 0.5);
			cow.m_21557_(true);
			level.m_7967_(cow);
			cows.add(cow);
		}

		// One tick with eight cows must leave every cow out of love mode and all 4 charges
		// unspent.
		ArcaneLampBlockEntity.tick(level, origin, lamp.m_58900_(), lamp);
		test.m_246336_(cows.stream().noneMatch(Animal::m_27593_) && lamp.fuel().charges() == 4,
				"Eight same-class animals prevent breeding");
		// Discarding one cow leaves seven. Over 300 ticks exactly two cows enter love mode and the
		// charges fall from 4 to 2.
		cows.remove(7).m_146870_();
		for (int i = 0; i < 300; ++i)
			ArcaneLampBlockEntity.tick(level, origin, lamp.m_58900_(), lamp);
		test.m_246336_(cows.stream().filter(Animal::m_27593_).count() == 2L
					&& lamp.fuel().charges() == 2,
				"Seven animals allow exactly one pair for two life charges");
		// The cows are discarded so they do not stay in the shared level after the test.
		cows.forEach(Cow::m_146870_);
		pass(test, "population-and-pair-selection");
	}

	@GameTest(template = "wand_test_empty")
	public static void lightAirCleanupAndSupportRules(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(2, 3, 2));
		level.m_7731_(origin.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
		level.m_7731_(origin, TCArcane.ARCANE_LAMP.get().m_49966_(), 3);
		// The light block is placed three blocks from the lamp by hand, so the cleanup check does
		// not depend on the lamp placing light itself.
		BlockPos lit = origin.m_122030_(3);
		level.m_7731_(lit, TCArcane.LAMP_AIR.get().m_49966_(), 3);
		BlockState air = level.m_8055_(lit);
		test.m_246336_(air.m_60795_() && air.m_247087_()
					&& air.m_60812_(level, lit).m_83281_()
					&& air.getLightEmission(level, lit) == 15,
				"Invisible light remains replaceable noncolliding air with full light");

		// Clearing the block beneath must remove both the lamp and the light block three blocks
		// away.
		level.m_7731_(origin.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
		test.m_246336_(level.m_46859_(origin)
					&& level.m_8055_(lit).m_60713_(Blocks.f_50016_),
				"Losing support drops the lamp and removes its nearby light air");

		level.m_7731_(origin, TCArcane.FERTILITY_LAMP.get().m_49966_(), 3);
		// Support is added and then removed again. The fertility lamp must still be there
		// afterwards.
		level.m_7731_(origin.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
		level.m_7731_(origin.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
		test.m_246336_(level.m_8055_(origin).m_60713_(TCArcane.FERTILITY_LAMP.get()),
				"Fertility retains the old lack of support-loss removal");
		pass(test, "light-air-and-support");
	}

	private static void pass(GameTestHelper test, String behavior) {
		LogUtils.getLogger().info("Arcane lamp system test passed: {}", behavior);
		// Every test has to reach this call to succeed.
		test.m_177412_();
	}
}
