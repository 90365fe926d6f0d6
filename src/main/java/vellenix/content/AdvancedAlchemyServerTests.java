/*
 * Game tests for the advanced alchemy furnace that drive AdvancedAlchemyProcess directly through a
 * recording Host stub, then exercise the real multiblock in a server level. They cover power
 * requests and costs, load and save, output nozzles, formation with a casting wand, rollback of a
 * failed conversion, item collisions and capacity. Process tests tick the process, pay for inputs
 * with the stub and compare heat, entropy, water, amount and cooldown with hand-computed numbers.
 * Structure tests build every part from AdvancedAlchemyStructure, snapshot block states and
 * block-entity NBT, then compare the level against that snapshot after each path.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AdvancedAlchemyServerTests {

	private AdvancedAlchemyServerTests() {
	}

	/**
	 * Host stub that logs each drain request in call order and grants either the full amount or
	 * nothing; change notifications are ignored.
	 */
	private static class Host implements AdvancedAlchemyProcess.Host {
		/**
		 * Entries take the form "tag:amount", so a list comparison checks both the aspects
		 * requested and their order.
		 */
		final ArrayList<String> requests = new ArrayList<>();
		/**
		 * Set to false to model a network that supplies nothing, so every drain returns 0.
		 */
		boolean supply = true;

		@Override
		public int drain(Aspect aspect, int amount) {
			// Logged before the supply decision, so refused requests are still recorded.
			requests.add(aspect.tag() + ":" + amount);
			return supply ? amount : 0;
		}

		@Override
		public void changed(boolean sync) {
		}
	}

	/**
	 * Worked case: the fifth tick cools heat by one before asking for 50 of each power, so heat is
	 * 49. An input of 25 aer would need 50 heat and is refused. An input of 20 costs 40 heat and
	 * 20 of each other power, leaving 9, 30 and 30.
	 */
	@GameTest(template = "wand_test_empty")
	public static void powerRequestsCostsAndPostPaymentDelay(GameTestHelper test) {
		Host host = new Host();
		AdvancedAlchemyProcess process = new AdvancedAlchemyProcess();
		// Ticks 0 to 3 must make no request at all; only the fifth call reaches the network.
		for (int tick = 0; tick < 4; tick++)
			process.tick(host);
		test.m_246336_(host.requests.isEmpty(), "Network charging happens only every fifth tick");
		process.tick(host);
		test.m_246336_(host.requests.equals(List.of("ignis:50", "perditio:50", "aqua:50"))
			&& process.heat() == 49 && process.entropy() == 50 && process.water() == 50,
			"Cooling precedes ordered fire, entropy and water requests");
		Aspect aspect = TCAspects.catalog().require("aer");
		test.m_246336_(!process.process(new AspectAmounts().add(aspect, 25), host),
			"Insufficient double heat must reject an input without spending power");
		test.m_246336_(process.process(new AspectAmounts().add(aspect, 20), host)
			&& process.heat() == 9 && process.entropy() == 30 && process.water() == 30
			&& process.amount() == 20, "One item spends twice its aspect total in heat and once in each other power");
		// The expected 103 follows from the 9 heat left after payment, not from the 49 held before
		// it.
		test.m_246336_(process.cooldown() == 103, "Delay uses remaining heat after payment");
		test.m_246336_(!process.process(new AspectAmounts().add(aspect, 1), host),
			"Further collisions must wait for the processing delay");
		test.m_177412_();
	}

	/**
	 * Loading 501 heat gives 500 after the one-point cooling, and 500 still counts as within the
	 * threshold, so 50 more arrives and each power reaches 550.
	 */
	@GameTest(template = "wand_test_empty")
	public static void thresholdOvershootReloadAndSafeEmptyOutput(GameTestHelper test) {
		CompoundTag bounded = new CompoundTag();
		bounded.m_128376_("heat", (short) 501);
		bounded.m_128376_("power1", (short) 500);
		bounded.m_128376_("power2", (short) 500);
		AdvancedAlchemyProcess process = new AdvancedAlchemyProcess();
		process.load(bounded);
		Host host = new Host();
		for (int tick = 0; tick < 5; tick++)
			process.tick(host);
		test.m_246336_(process.heat() == 550 && process.entropy() == 550 && process.water() == 550,
			"The inclusive threshold intentionally allows overfilling power");
		Aspect air = TCAspects.catalog().require("aer");
		Aspect fire = TCAspects.catalog().require("ignis");
		test.m_246336_(process.firstAspect() == null && !process.take(air, 1, host), "Empty output is safe to inspect and drain");
		// The 2 aer and 3 ignis cost 10 heat and 5 of each other power, which gives the 540 and
		// 545 expected after reload.
		process.process(new AspectAmounts().add(air, 2).add(fire, 3), host);
		// Taking 3 fails because only 2 aer are stored, and the negative amount is refused as
		// well.
		test.m_246336_(process.firstAspect().equals(air) && !process.take(air, 3, host) && !process.take(air, -1, host),
			"Nozzles preserve insertion order and reject excess or negative removal");
		test.m_246336_(process.take(air, 2, host) && process.firstAspect().equals(fire),
			"Draining the first aspect advances to the next stored type");
		CompoundTag saved = new CompoundTag();
		process.save(saved);
		AdvancedAlchemyProcess reloaded = new AdvancedAlchemyProcess();
		reloaded.load(saved);
		// Only the 3 ignis remain after the aer is drained, and the delay set by the last process
		// call is not carried through save and load.
		test.m_246336_(reloaded.amount() == 3 && reloaded.heat() == 540 && reloaded.entropy() == 545
			&& reloaded.water() == 545 && reloaded.cooldown() == 0,
			"Reload preserves power and contents but resets the legacy transient cooldown");
		test.m_177412_();
	}

	/**
	 * Builds every structure part, forms it with a real wand click, drains the result through all
	 * four lower nozzles, then breaks a corner and checks the parts that survive.
	 */
	@GameTest(template = "wand_test_empty")
	public static void actualFormationNozzlesAndDismantling(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(3, 1, 3));
		for (int x = -1; x <= 1; x++) {
			for (int y = 0; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					int part = AdvancedAlchemyStructure.part(x, y, z);
					// A negative part index marks a position inside the 3x3x2 box that the
					// blueprint leaves out.
					if (part >= 0) level.m_7731_(origin.m_7918_(x, y, z), AdvancedAlchemyStructure.restored(part), 18);
				}
			}
		}
		// The block placed above the core checks that the top centre is not part of the blueprint
		// and is left as it was by formation.
		level.m_7731_(origin.m_7494_(), Blocks.f_50069_.m_49966_(), 18);
		test.m_246336_(AdvancedAlchemyStructure.matches(level, origin), "The original blueprint does not require an empty top centre");
		AlchemyFurnaceBlockEntity furnace = (AlchemyFurnaceBlockEntity) level.m_7702_(origin);
		// Seven items in the base furnace's first slot; the drop count later must match this
		// exactly.
		furnace.m_6836_(0, new ItemStack(Items.f_42416_, 7));
		FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "FurnaceFormation"));
		player.m_146884_(origin.m_252807_());
		// Gives the fake player the ADVALCHEMYFURNACE research so that wand formation is allowed.
		KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(), player.m_217043_()::m_188503_,
			knowledge -> knowledge.rememberResearch("ADVALCHEMYFURNACE"));
		ItemStack wand = TCItems.CASTING_WAND.get()
			.create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
		player.m_21008_(InteractionHand.MAIN_HAND, wand);
		// The click targets the core's east neighbour rather than the core, so formation must
		// locate the whole structure from any of its parts.
		BlockPos clicked = origin.m_122029_();
		UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
			new BlockHitResult(Vec3.m_82512_(clicked), Direction.EAST, clicked, false));
		test.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, click).m_19077_(),
			"The actual wand must build the advanced furnace");
		test.m_246336_(level.m_8055_(origin.m_7494_()).m_60713_(Blocks.f_50069_),
			"Formation leaves the unconstrained top centre untouched");
		test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("ignis")) == 5000
			&& TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aqua")) == 5000
			&& TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("ordo")) == 5000,
			"Formation charges all three original 50-point costs");
		// Sums stack sizes of matching item entities within two blocks of the core, so one spill
		// gives 7 and a second spill would give 14.
		int returned = level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(2.0)).stream()
			.map(ItemEntity::m_32055_).filter(stack -> stack.m_150930_(Items.f_42416_))
			.mapToInt(ItemStack::m_41613_).sum();
		test.m_246336_(returned == 7, "Successful formation returns the base furnace inventory exactly once");
		AdvancedAlchemyBlockEntity core = (AdvancedAlchemyBlockEntity) level.m_7702_(origin);
		CompoundTag powered = new CompoundTag();
		powered.m_128376_("heat", (short) 500);
		powered.m_128376_("power1", (short) 500);
		powered.m_128376_("power2", (short) 500);
		// Full power is loaded so that the 4-unit input is paid at once without ticking.
		core.process().load(powered);
		Aspect air = TCAspects.catalog().require("aer");
		core.process().process(new AspectAmounts().add(air, 4), core);
		// Four horizontal taps each take one unit, so together they use up exactly the 4 aer
		// stored in the shared core.
		for (Direction side : Direction.Plane.HORIZONTAL) {
			AdvancedAlchemyBlockEntity tap = (AdvancedAlchemyBlockEntity) level.m_7702_(origin.m_121945_(side));
			test.m_246336_(tap.controller() == core && tap.canOutput(side) && !tap.canOutput(side.m_122424_())
				&& tap.takeEssentia(air, 1, side) == 1, "Each lower nozzle must drain the shared core only outward");
		}
		AdvancedAlchemyBlockEntity eastTap = (AdvancedAlchemyBlockEntity) level.m_7702_(origin.m_122029_());
		test.m_246336_(eastTap.essentiaType(Direction.EAST) == null
			&& eastTap.essentiaAmount(Direction.EAST) == 0, "Draining the final unit leaves a safe empty output");
		// The core only sees the broken corner on its own next tick, which then restores each
		// remaining part to its plain block.
		level.m_46961_(origin.m_7918_(1, 1, 1), false);
		core.tick();
		test.m_246336_(level.m_8055_(origin).m_60713_(TCArcane.ALCHEMY_FURNACE.get())
			&& level.m_8055_(origin.m_122029_()).m_60713_(TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get())
			&& level.m_8055_(origin.m_7494_().m_122029_()).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()),
			"Breaking an upper corner restores the surviving components on the next core tick");
		VelleNix.LOGGER.info("actualFormationNozzlesAndDismantling PASS");
		test.m_177412_();
	}

	/**
	 * Fails the conversion at every single block write, on a payment refusal and on a thrown
	 * exception, and checks after each that the level matches its snapshot; a normal conversion
	 * must still succeed afterwards.
	 */
	@GameTest(template = "wand_test_empty")
	public static void failedConversionRestoresAllInventoriesWithoutDrops(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos origin = test.m_177449_(new BlockPos(3, 1, 3));
		LinkedHashMap<BlockPos, BlockState> before = new LinkedHashMap<>();
		LinkedHashMap<BlockPos, CompoundTag> data = new LinkedHashMap<>();
		for (int x = -1; x <= 1; x++) {
			for (int y = 0; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					int part = AdvancedAlchemyStructure.part(x, y, z);
					if (part < 0) continue;
					BlockPos pos = origin.m_7918_(x, y, z);
					level.m_7731_(pos, AdvancedAlchemyStructure.restored(part), 18);
					if (level.m_7702_(pos) instanceof AlembicBlockEntity alembic)
						alembic.addToContainer(TCAspects.catalog().require("aqua"), 13);
				}
			}
		}
		AlchemyFurnaceBlockEntity furnace = (AlchemyFurnaceBlockEntity) level.m_7702_(origin);
		furnace.m_6836_(0, new ItemStack(Items.f_42416_, 7));
		furnace.m_6836_(1, new ItemStack(Items.f_42413_, 3));
		// The snapshot follows the same x, y, z order, and its size sets how many failure points
		// the loop below tries.
		for (int x = -1; x <= 1; x++)
			for (int y = 0; y <= 1; y++)
				for (int z = -1; z <= 1; z++)
					if (AdvancedAlchemyStructure.part(x, y, z) >= 0) {
						BlockPos pos = origin.m_7918_(x, y, z);
						before.put(pos, level.m_8055_(pos));
						BlockEntity blockEntity = level.m_7702_(pos);
						if (blockEntity != null) data.put(pos, blockEntity.m_187480_());
					}
		for (int failAt = 0; failAt < before.size(); failAt++) {
			final int target = failAt;
			// One-element arrays let the lambdas update counters, since captured locals must be
			// effectively final.
			int[] writes = {0};
			int[] charges = {0};
			boolean ok = AdvancedAlchemyStructure.convert(level, origin, before, data, () -> {
				charges[0]++;
				return true;
			}, (pos, state) -> {
				boolean changed = level.m_7731_(pos, state, 18);
				// Post-increment compares the count before this write, so failAt 0 fails the first
				// write; the write itself has already happened and must be undone.
				return writes[0]++ == target ? false : changed;
			});
			// Charging must come after every write succeeds, so no failed write may reach the
			// payment callback.
			test.m_246336_(!ok && charges[0] == 0, "Every failed write must roll back before charging");
			assertRestored(test, origin, before, data);
		}
		int[] charges = {0};
		test.m_246336_(!AdvancedAlchemyStructure.convert(level, origin, before, data, () -> {
			charges[0]++;
			return false;
		}, (pos, state) -> level.m_7731_(pos, state, 18)) && charges[0] == 1,
			"A payment rejection must undo the complete structure");
		assertRestored(test, origin, before, data);
		IllegalStateException injected = new IllegalStateException("injected conversion interruption");
		int[] writes = {0};
		try {
			AdvancedAlchemyStructure.convert(level, origin, before, data, () -> true, (pos, state) -> {
				boolean changed = level.m_7731_(pos, state, 18);
				// Pre-increment throws on the twelfth write, after that block has already been
				// placed.
				if (++writes[0] == 12) throw injected;
				return changed;
			});
			// Reached only if convert returned without the exception escaping.
			test.m_246336_(false, "The injected exception must propagate");
		} catch (IllegalStateException observed) {
			test.m_246336_(observed == injected, "Rollback must preserve the original exception");
		}
		assertRestored(test, origin, before, data);
		test.m_246336_(AdvancedAlchemyStructure.convert(level, origin, before, data, () -> true,
			(pos, state) -> level.m_7731_(pos, state, 18)),
			"A successful retry must remain possible after all rollback paths");
		test.m_177412_();
	}

	/**
	 * A stack of 3 is thrown onto a core with full power, and a single collision must consume one
	 * item and charge that item's own aspect cost.
	 */
	@GameTest(template = "wand_test_empty")
	public static void thrownItemConsumesOneAndExposesItsResolvedAspects(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		BlockPos pos = test.m_177449_(new BlockPos(3, 1, 3));
		BlockState state = TCArcane.ADVANCED_ALCHEMY_FURNACE.get().m_49966_();
		level.m_7731_(pos, state, 18);
		AdvancedAlchemyBlockEntity core = (AdvancedAlchemyBlockEntity) level.m_7702_(pos);
		CompoundTag power = new CompoundTag();
		power.m_128376_("heat", (short) 500);
		power.m_128376_("power1", (short) 500);
		power.m_128376_("power2", (short) 500);
		core.process().load(power);
		ItemStack stack = new ItemStack(Items.f_42416_, 3);
		AspectAmounts stampAspects = AlchemyFurnaceBlockEntity.inputAspects(stack);
		// The upper bound of 250 keeps twice the total within the 500 loaded heat, so the payment
		// cannot fail for lack of power.
		test.m_246336_(!stampAspects.isEmpty() && stampAspects.total() > 0L && stampAspects.total() <= 250L,
			"The real item-aspect definitions must be loaded for this scenario");
		ItemEntity thrown = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8,
			pos.m_123343_() + 0.5, stack);
		level.m_7967_(thrown);
		TCArcane.ADVANCED_ALCHEMY_FURNACE.get().m_7892_(state, level, pos, thrown);
		test.m_246336_(thrown.m_6084_() && thrown.m_32055_().m_41613_() == 2
			&& core.process().contents().view().equals(stampAspects.view()),
			"A collision consumes one actual item and retains all its resolved aspects");
		test.m_246336_(core.process().heat() == 500L - 2L * stampAspects.total()
			&& core.process().water() == 500L - stampAspects.total(),
			"Collision processing pays the actual item's total aspect cost");
		// A second collision on the same tick must meet the delay set by the first one and leave
		// the stack at 2.
		TCArcane.ADVANCED_ALCHEMY_FURNACE.get().m_7892_(state, level, pos, thrown);
		test.m_246336_(thrown.m_32055_().m_41613_() == 2,
			"Repeated collision in the same tick cannot bypass the processing delay");
		thrown.m_146870_();
		test.m_177412_();
	}

	/**
	 * Checks each snapshotted block state and block-entity NBT, checks that no item entities lie
	 * within two blocks and checks that AdvancedAlchemyStructure no longer reports mutating.
	 */
	private static void assertRestored(GameTestHelper test, BlockPos origin,
		LinkedHashMap<BlockPos, BlockState> expectedStates, LinkedHashMap<BlockPos, CompoundTag> expectedData) {
		ServerLevel level = test.m_177100_();
		for (var entry : expectedStates.entrySet())
			test.m_246336_(level.m_8055_(entry.getKey()).equals(entry.getValue()),
				"Rollback restores every original block state");
		for (var entry : expectedData.entrySet()) {
			BlockEntity actual = level.m_7702_(entry.getKey());
			test.m_246336_(actual != null && actual.m_187480_().equals(entry.getValue()),
				"Rollback restores exact furnace and alembic NBT");
		}
		test.m_246336_(level.m_45976_(ItemEntity.class, new AABB(origin).m_82400_(2.0)).isEmpty(),
			"Failed conversion must not emit inventory or constituent item drops");
		test.m_246336_(!AdvancedAlchemyStructure.mutating(), "The conversion suppression scope must always be released");
	}

	/**
	 * With 499 stored, adding 2 would exceed the 500 capacity and is refused before any power is
	 * spent. Adding 1 fills the store exactly at a cost of 2 heat and 1 of each other power.
	 */
	@GameTest(template = "wand_test_empty")
	public static void fullCapacityAndUnpoweredCooling(GameTestHelper test) {
		AdvancedAlchemyProcess process = new AdvancedAlchemyProcess();
		CompoundTag tag = new CompoundTag();
		Aspect aer = TCAspects.catalog().require("aer");
		AspectNbt.write(tag, new AspectAmounts().add(aer, 499));
		tag.m_128376_("heat", (short) 50);
		tag.m_128376_("power1", (short) 50);
		tag.m_128376_("power2", (short) 50);
		process.load(tag);
		Host host = new Host();
		host.supply = false;
		test.m_246336_(!process.process(new AspectAmounts().add(aer, 2), host) && process.heat() == 50,
			"Capacity rejection is atomic");
		test.m_246336_(process.process(new AspectAmounts().add(aer, 1), host) && process.amount() == 500,
			"Exactly 500 units fit");
		AdvancedAlchemyProcess cooled = new AdvancedAlchemyProcess();
		// A fresh process starts at 0 heat and cools by one on the fifth and the tenth tick; the
		// refused supply adds nothing, so heat ends at -2.
		for (int tick = 0; tick < 10; tick++) cooled.tick(host);
		test.m_246336_(cooled.heat() == -2, "Legacy heat decays below zero without a network source");
		test.m_177412_();
	}

}
