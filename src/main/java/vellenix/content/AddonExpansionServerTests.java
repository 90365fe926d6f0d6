/*
 * Exercises the addon extension APIs end to end inside game tests: golem materials and tasks, aura
 * node edits and temporary influences, sided essentia storage handles and transfers, and the
 * shared-capacity essentia buffer. Each test builds real blocks or entities at fixed offsets in
 * the shared empty template, drives them only through the public API classes, and passes a boolean
 * condition with a message to the helper. Tests end by removing what they placed. Registrations
 * made by the golem test are guarded by lookups, because registry state can outlive one run.
 */
package vellenix.content;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.EssentiaBuffer;
import thaumcraft.api.aspects.EssentiaStorageApi;
import thaumcraft.api.aspects.IEssentiaStorage;
import thaumcraft.api.golems.GolemApi;
import thaumcraft.api.nodes.NodeApi;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AddonExpansionServerTests {
	/**
	 * Every id the tests create lives in the api_test namespace, so it cannot collide with ids the
	 * mod itself registers.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.parse("api_test:" + path);
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiGolemMaterialTaskAndPersistence(GameTestHelper test) {
		ResourceLocation material = id("block_material");
		ResourceLocation task = id("worker");
		AtomicInteger ticks = new AtomicInteger();
		// Registration only happens when the id does not resolve yet, so a second run in the same
		// server reuses the existing material instead of registering it again.
		if (GolemApi.material(material).isEmpty()) {
			GolemApi.registerMaterial(material,
					new GolemApi.Material(80, 17, 0.5f, true,
							5, 48, 30, 7, true, id("textures/golem.png")));
		}
		if (GolemApi.task(task).isEmpty()) {
			// The task adds one goal at priority 1 that increments a counter in the golem's addon
			// data and writes it back through GolemApi.data. The deferred check near the end reads
			// that counter to prove the task ran through the entity's AI.
			GolemApi.registerTask(task, (golem, request, destination) ->
					request.m_25352_(1, new net.minecraft.world.entity.ai.goal.Goal() {
						public boolean m_8036_() { return true; }
						public boolean m_183429_() { return true; }
						public void m_8037_() {
							net.minecraft.nbt.CompoundTag data = golem.configuration()
									.addonData(id("task_data"));
							// A missing "ticks" key reads as 0, so the first run stores 1.
							data.m_128405_("ticks", data.m_128451_("ticks") + 1);
							GolemApi.data(golem, id("task_data"), data);
						}
					}));
		}
		GolemEntity golem = TCEntities.GOLEM.get().m_20615_(test.m_177100_());
		net.minecraft.core.BlockPos position = test.m_177449_(new net.minecraft.core.BlockPos(2, 2, 2));
		golem.m_20219_(position.m_252807_());
		golem.state().home(position, net.minecraft.core.Direction.UP);
		test.m_177100_().m_7967_(golem);
		var skin = net.minecraft.world.level.block.Blocks.f_50094_.m_49966_()
				.m_61124_(net.minecraft.world.level.block.FurnaceBlock.f_48683_, net.minecraft.core.Direction.WEST);
		// The material is applied after the entity is added to the level. The block state (a
		// furnace facing west) is passed as the appearance and is compared after save/load to show
		// that block properties survive.
		GolemApi.configure(golem, material, task, skin);
		// Expects the numbers 80 and 17 from the material back on the entity, a carry limit of 48
		// and five upgrade slots, matching the fifth material argument.
		test.m_246336_(golem.m_21233_() == 80.0F && golem.m_21230_() == 17 && golem.m_5825_()
				&& golem.configuration().carryLimit() == 48
				&& golem.configuration().upgrades().length == 5,
				"Custom material drives real entity statistics and inventory capacity");

		net.minecraft.nbt.CompoundTag payload = new net.minecraft.nbt.CompoundTag();
		payload.m_128359_("source", "block payload");
		GolemApi.data(golem, id("payload"), payload);
		// Changing the tag after handing it over must not reach the golem; the loaded state
		// further down still expects "block payload".
		payload.m_128359_("source", "mutated");
		// Filling slots 0 through 4 uses every slot of the five-slot material, so slot 4 holding 4
		// after reload shows the expanded array was persisted in full.
		golem.configuration().installUpgrade(0);
		golem.configuration().installUpgrade(1);
		golem.configuration().installUpgrade(2);
		golem.configuration().installUpgrade(3);
		golem.configuration().installUpgrade(4);
		net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
		golem.state().save(saved);
		// A detached state with an empty callback is enough to round-trip the saved tag without
		// spawning a second entity.
		GolemState loaded = new GolemState(() -> {});
		loaded.load(saved);
		test.m_246336_(loaded.configuration().customMaterial().equals(material)
				&& loaded.configuration().customTask().equals(task)
				&& loaded.configuration().blockAppearance().equals(skin)
				&& loaded.configuration().upgrades()[4] == 4,
				"Stable IDs, block properties and expanded upgrades survive save/load");
		test.m_246336_(loaded.configuration().addonData(id("payload")).m_128461_("source").equals("block payload"),
				"Addon payload is copied, not shared");

		ItemStack portable = new ItemStack(TCItems.golem(GolemMaterial.WOOD));
		var itemTag = portable.m_41784_();
		golem.configuration().saveExtension(itemTag);
		// The item tag needs both the extension data and the full upgrade array; restore rebuilds
		// the replacement golem from these, even though the item is a plain wood golem.
		itemTag.m_128382_("upgrades", golem.configuration().upgrades());
		GolemEntity replacement = TCEntities.GOLEM.get().m_20615_(test.m_177100_());
		GolemPlacerItem.restore(replacement, portable, GolemMaterial.WOOD, position,
				net.minecraft.core.Direction.UP, "test");
		test.m_246336_(replacement.configuration().upgrades()[4] == 4
				&& replacement.configuration().blockAppearance().equals(skin),
				"Portable golem restores custom properties and all upgrade slots");
		// The task counter is read only in the block passed with 8L, since the goal cannot have
		// run before the entity's AI has been ticked.
		test.m_177306_(8L, () -> {
			test.m_246336_(golem.configuration().addonData(id("task_data")).m_128451_("ticks") > 0,
					"Registered task actually executes through entity AI");
			golem.m_146870_();
			test.m_177412_();
		});
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiNodePermanentTemporaryAndExpiry(GameTestHelper test) {
		net.minecraft.core.BlockPos pos = test.m_177449_(new net.minecraft.core.BlockPos(2, 2, 2));
		test.m_177100_().m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
		AuraNodeBlockEntity node = (AuraNodeBlockEntity) test.m_177100_().m_7702_(pos);
		// Starts with 10 air and a normal type, then takes 6 out, leaving 4.
		NodeApi.configure(node, new AspectList().add(Aspect.AIR, 10),
				AuraNodeType.NORMAL, null, false);
		NodeApi.extract(node, Aspect.AIR, 6, false);
		// Influence amp_a with multiplier 2.0 and priority 10; the test expects capacity 10 × 2.0
		// = 20, the current charge still 4, and the type changed to PURE.
		NodeApi.influence(node, id("amp_a"),
				new NodeApi.Influence(
						AuraNodeType.PURE, true,
						AuraNodeModifier.BRIGHT, 2.0D, 3.0D, 10), 100);
		test.m_246336_(node.base().amount(Aspect.AIR.unwrap()) == 20
				&& node.aspects().amount(Aspect.AIR.unwrap()) == 4
				&& node.nodeType() == AuraNodeType.PURE,
				"Temporary boost changes capacity/type without refilling");
		// A permanent edit to 15 air while amp_a is active: the effective capacity becomes 15 ×
		// 2.0 = 30, while getBase still reports the unboosted 15.
		NodeApi.edit(node, new AspectList().add(Aspect.AIR, 15),
				AuraNodeType.NORMAL,
				AuraNodeModifier.PALE);
		test.m_246336_(node.base().amount(Aspect.AIR.unwrap()) == 30
				&& NodeApi.getBase(node).getAmount(Aspect.AIR) == 15,
				"Permanent edit under active modifier changes baseline independently");
		// amp_b has priority 20 against amp_a's 10, and its null modifier is expected to win,
		// clearing the BRIGHT modifier.
		NodeApi.influence(node, id("amp_b"),
				new NodeApi.Influence(
						AuraNodeType.NORMAL, true, null, 1.0D, 1.0D, 20), 100);
		test.m_246336_(node.nodeType() == AuraNodeType.NORMAL && node.nodeModifier() == null,
				"Higher priority can explicitly restore normal quality");
		NodeApi.removeInfluence(node, id("amp_b"));
		test.m_246336_(node.nodeModifier() == AuraNodeModifier.BRIGHT,
				"Removing one provider preserves the other");
		// The disk tag carries the PALE modifier from the permanent edit, while the client tag
		// carries BRIGHT from the remaining influence.
		net.minecraft.nbt.CompoundTag disk = node.m_187482_();
		test.m_246336_(disk.m_128445_("modifier") == AuraNodeModifier.PALE.ordinal(),
				"Disk stores permanent quality, not a temporary override");
		test.m_246336_(node.m_5995_().m_128445_("modifier") == AuraNodeModifier.BRIGHT.ordinal(),
				"Clients receive effective quality");
		NodeApi.removeInfluence(node, id("amp_a"));
		// After amp_a is removed the capacity drops back to the edited 15, and the charge stays at
		// 4 rather than returning to any earlier value.
		test.m_246336_(node.nodeModifier() == AuraNodeModifier.PALE
				&& node.base().amount(Aspect.AIR.unwrap()) == 15
				&& node.aspects().amount(Aspect.AIR.unwrap()) == 4,
				"Removal reveals latest permanent settings without restoring stale charge");
		// The "short" influence doubles capacity again to 30 with a last argument of 2, against
		// 100 for the others.
		NodeApi.influence(node, id("short"),
				new NodeApi.Influence(null, false, null, 2.0D, 1.0D, 0), 2);
		// Simulated insertion of 100 into a 30-capacity node holding 4 reports 30 − 4 = 26
		// accepted, and the charge must still read 4.
		test.m_246336_(NodeApi.insert(node, Aspect.AIR, 100, true) == 26
				&& node.aspects().amount(Aspect.AIR.unwrap()) == 4,
				"Simulated charging is pure");
		// The real insert fills the node to the boosted 30, creating the surplus that expiry must
		// trim.
		NodeApi.insert(node, Aspect.AIR, 100, false);
		test.m_177306_(4L, () -> {
			// The zero, simulated extract moves nothing; it only goes through the API before the
			// amounts are read. Once "short" has run out, capacity and charge are both expected to
			// read 15, the unboosted limit.
			NodeApi.extract(node, Aspect.AIR, 0, true);
			test.m_246336_(node.base().amount(Aspect.AIR.unwrap()) == 15
					&& node.aspects().amount(Aspect.AIR.unwrap()) == 15,
					"Expired amplifier clamps surplus, cannot leave permanent boosted capacity");
			test.m_177100_().m_7471_(pos, false);
			test.m_177412_();
		});
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiEssentiaSidesSimulationAndReplacement(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		net.minecraft.core.BlockPos pos = test.m_177449_(new net.minecraft.core.BlockPos(2, 2, 2));
		net.minecraft.core.BlockPos target = pos.m_122030_(2);
		level.m_7731_(pos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
		level.m_7731_(target, TCArcane.VOID_JAR.get().m_49966_(), 3);
		vellenix.aspect.Aspect air = Aspect.AIR.unwrap();
		vellenix.aspect.Aspect fire = Aspect.FIRE.unwrap();
		EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity) level.m_7702_(pos);
		jar.label(air, Direction.NORTH);
		IEssentiaStorage source = EssentiaStorageApi.at(level, pos, Direction.UP);
		IEssentiaStorage destination = EssentiaStorageApi.at(level, target, Direction.UP);
		// The jar is expected to take at most 64 of 100 air in simulation, to stay at 0, and to
		// refuse fire because it is labelled for air.
		test.m_246336_(source.insert(air, 100, true) == 64
				&& jar.amount() == 0
				&& source.insert(fire, 1, true) == 0,
				"Simulation respects capacity/filter without mutation");
		// The same jar reached from the DOWN side accepts nothing, even for the labelled aspect.
		test.m_246336_(EssentiaStorageApi.at(level, pos, Direction.DOWN).insert(air, 10, false) == 0,
				"Cannot bypass sided access");
		source.insert(air, 50, false);
		// With 50 air in the source, moving 40 leaves 10 behind and 40 in the void jar, with
		// nothing left over.
		EssentiaStorageApi.Transfer transfer = EssentiaStorageApi.transfer(source, destination, air, 40);
		test.m_246336_(transfer.inserted() == 40
				&& transfer.remainder() == 0
				&& source.contents().amount(air) == 10
				&& destination.contents().amount(air) == 40,
				"Cross-container transfer conserves units");
		// The void jar already holds 40, so only 64 − 40 = 24 more is reported accepted; a further
		// simulated unit reports 0 instead of being swallowed.
		test.m_246336_(destination.insert(air, 100, false) == 24
				&& destination.insert(air, 1, true) == 0,
				"Network storage insertion never destroys overflow in void jars");
		level.m_46747_(pos);
		level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
		test.m_246336_(source.extract(air, 20, false) == 0 && source.contents().isEmpty(),
				"Old handles do not drain a removed jar");
		// A fresh jar at the same position accepts fire, which the labelled jar refused, so the
		// old handle must be looking the block up again.
		level.m_7731_(pos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
		test.m_246336_(source.insert(fire, 7, false) == 7
				&& source.contents().amount(fire) == 7,
				"Same handle re-resolves replacement storage");
		// contents() is expected to be a snapshot: adding 90 fire to it leaves the jar at 7.
		AspectAmounts copy = source.contents();
		copy.add(fire, 90);
		test.m_246336_(source.contents().amount(fire) == 7,
				"Snapshots cannot mutate storage");
		level.m_7471_(pos, false);
		level.m_7471_(target, false);
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiEssentiaRejectedCommitRetainsRemainder(GameTestHelper test) {
		vellenix.aspect.Aspect air = Aspect.AIR.unwrap();
		// A one-element array lets the anonymous source change its count from inside its methods.
		var amount = new int[] { 20 };
		IEssentiaStorage source = new IEssentiaStorage() {
			@Override
			public AspectAmounts contents() {
				return new AspectAmounts().add(air, amount[0]);
			}
			@Override
			public int capacity(vellenix.aspect.Aspect aspect) { return 20; }
			@Override
			public int insert(vellenix.aspect.Aspect aspect, int value, boolean simulate) { return 0; }
			@Override
			public int extract(vellenix.aspect.Aspect aspect, int value, boolean simulate) {
				int result = Math.min(amount[0], value);
				if (!simulate) amount[0] -= result;
				return result;
			}
		};
		// This target accepts everything in simulation but takes nothing when committed, modelling
		// storage that changes between the two steps.
		IEssentiaStorage changedTarget = new IEssentiaStorage() {
			@Override
			public AspectAmounts contents() {
				return new AspectAmounts();
			}
			@Override
			public int capacity(vellenix.aspect.Aspect aspect) { return 20; }
			@Override
			public int insert(vellenix.aspect.Aspect aspect, int value, boolean simulate) {
				return simulate ? value : 0;
			}
			@Override
			public int extract(vellenix.aspect.Aspect aspect, int value, boolean simulate) {
				return 0;
			}
		};
		// Moving 8 from a source of 20: the source is drained to 12, the commit inserts 0, and the
		// 8 must come back as the remainder, so 12 + 8 = 20.
		EssentiaStorageApi.Transfer result = EssentiaStorageApi.transfer(source, changedTarget, air, 8);
		test.m_246336_(result.inserted() == 0 && result.remainder() == 8 && amount[0] + result.remainder() == 20,
				"Rejected commit returns caller-owned in-transit essentia instead of silently losing it");
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiTemporaryNodeConversionAndBuffer(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		net.minecraft.core.BlockPos pos = test.m_177449_(new net.minecraft.core.BlockPos(2, 3, 2));
		level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
		AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(pos);
		NodeApi.configure(node, new AspectList().add(Aspect.AIR, 10),
				AuraNodeType.NORMAL,
				AuraNodeModifier.PALE, false);
		// Multiplier 3.0 lifts capacity from 10 to 30, and the insert of 100 fills it to 30, but
		// only the unboosted 10 is expected in the portable charge.
		NodeApi.influence(node, id("convert_amp"),
				new NodeApi.Influence(
						AuraNodeType.PURE, true,
						AuraNodeModifier.BRIGHT, 3.0D, 2.0D, 1), 100);
		NodeApi.insert(node, Aspect.AIR, 100, false);
		test.m_246336_(node.portableCharge().amount(Aspect.AIR.unwrap()) == 10,
				"Portable payload excludes amplified surplus");
		// A new block entity loaded from the saved tag must show the permanent 10 air and the PALE
		// modifier, with the 20 surplus and the BRIGHT override gone.
		net.minecraft.nbt.CompoundTag saved = node.m_187482_();
		AuraNodeBlockEntity restored = new AuraNodeBlockEntity(pos, node.m_58900_());
		restored.m_142466_(saved);
		test.m_246336_(restored.base().amount(Aspect.AIR.unwrap()) == 10
				&& restored.aspects().amount(Aspect.AIR.unwrap()) == 10
				&& restored.nodeModifier() == AuraNodeModifier.PALE,
				"Reload cannot freeze amplifier capacity, quality or charge");

		// A converter above the node, a stabilizer below, and another block beside the converter
		// form the conversion setup; loading count 1000 and status 1 before one tick is expected
		// to replace the node with an energized one.
		level.m_7731_(pos.m_7494_(), TCArcane.NODE_CONVERTER.get().m_49966_(), 3);
		level.m_7731_(pos.m_7495_(), TCArcane.NODE_STABILIZER.get().m_49966_(), 3);
		level.m_7731_(pos.m_7494_().m_122029_(), net.minecraft.world.level.block.Blocks.f_50330_.m_49966_(), 3);
		NodeConverterBlockEntity converter = (NodeConverterBlockEntity) level.m_7702_(pos.m_7494_());
		net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
		data.m_128405_("count", 1000);
		data.m_128405_("status", 1);
		converter.m_142466_(data);
		converter.tick();
		EnergizedNodeBlockEntity result = (EnergizedNodeBlockEntity) level.m_7702_(pos);
		// The energized node keeps the permanent 10 air, PALE and NORMAL, not the influence's 30,
		// BRIGHT and PURE.
		test.m_246336_(result.aura().amount(Aspect.AIR.unwrap()) == 10
				&& result.nodeModifier() == AuraNodeModifier.PALE
				&& result.nodeType() == AuraNodeType.NORMAL,
				"Energizing does not make leased attributes permanent");

		int[] changes = { 0 };
		// A total capacity of 10 shared by all aspects, a filter that accepts every aspect, and a
		// callback that counts changes.
		EssentiaBuffer buffer = new EssentiaBuffer(
				10, aspect -> true, () -> changes[0]++);
		vellenix.aspect.Aspect air = Aspect.AIR.unwrap();
		vellenix.aspect.Aspect fire = Aspect.FIRE.unwrap();
		test.m_246336_(buffer.insert(air, 8, true) == 8
				&& changes[0] == 0 && buffer.contents().isEmpty(),
				"Shared buffer simulation is pure");
		buffer.insert(air, 8, false);
		// After 8 air only 2 units are free, so 5 fire yields 2; capacity(air) is then expected to
		// be 8, the air already held.
		test.m_246336_(buffer.insert(fire, 5, false) == 2
				&& buffer.capacity(air) == 8,
				"Shared total capacity, not independent per-aspect capacity");
		net.minecraft.nbt.CompoundTag disk = buffer.save();
		EssentiaBuffer other = new EssentiaBuffer(
				10, aspect -> true, () -> {});
		other.load(disk);
		// Asking for 20 air returns only the 8 held, and the 2 fire stays behind.
		test.m_246336_(other.extract(air, 20, false) == 8
				&& other.contents().amount(fire) == 2,
				"Buffer save/load and partial extraction conserve multiple aspects");
		boolean rejected = false;
		try {
			// The saved tag holds 10 units, more than a capacity of 1, so loading is expected to
			// throw IllegalArgumentException instead of truncating.
			new EssentiaBuffer(1, aspect -> true, () -> {}).load(disk);
		} catch (IllegalArgumentException expected) { rejected = true; }
		test.m_246336_(rejected, "Oversized persisted buffer is rejected, not truncated");
		level.m_7471_(pos.m_7494_().m_122029_(), false);
		level.m_7471_(pos.m_7494_(), false);
		level.m_7471_(pos, false);
		level.m_7471_(pos.m_7495_(), false);
		test.m_177412_();
	}

	@GameTest(template = "wand_test_empty")
	public static void extensionApiBufferRejectsCorruptDataAtomically(GameTestHelper test) {
		vellenix.aspect.Aspect air = Aspect.AIR.unwrap();
		EssentiaBuffer buffer = new EssentiaBuffer(
				10, aspect -> true, () -> {});
		buffer.insert(air, 6, false);
		// Each corrupt tag starts from a valid save of 6 air: one with an unknown aspect key, one
		// with an amount of −1, and one where "Aspects" is a string.
		net.minecraft.nbt.CompoundTag unknown = buffer.save();
		unknown.m_128437_("Aspects", 10).m_128728_(0).m_128359_("key", "absent:unknown");
		net.minecraft.nbt.CompoundTag negative = buffer.save();
		negative.m_128437_("Aspects", 10).m_128728_(0).m_128405_("amount", -1);
		net.minecraft.nbt.CompoundTag malformed = new net.minecraft.nbt.CompoundTag();
		malformed.m_128359_("Aspects", "invalid");
		for (net.minecraft.nbt.CompoundTag invalid : java.util.List.of(unknown, negative, malformed)) {
			boolean failed = false;
			try {
				buffer.load(invalid);
			} catch (IllegalArgumentException expected) {
				failed = true;
			}
			// Every rejected load must throw IllegalArgumentException and leave the 6 air intact,
			// so validation has to finish before any contents are replaced.
			test.m_246336_(failed && buffer.contents().amount(air) == 6,
					"Invalid persisted data must not partially replace live inventory");
		}
		test.m_177412_();
	}
}
