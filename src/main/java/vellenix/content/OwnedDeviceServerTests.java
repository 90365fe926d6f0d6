/*
 * GameTests that check OwnedDeviceAccess rules directly, and the glass, pressure-plate and wand
 * code through real placement, use and tick calls. Each test asserts with a message, then marks
 * success and logs its name, so a failed assertion stops before the log line. The glass test
 * changes the shared wardedStone server setting and puts the earlier value back in finally,
 * leaving it unchanged for later tests even when an assertion fails.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

/** Server tests covering the shared warded-device security invariants through real block paths. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class OwnedDeviceServerTests {
	private OwnedDeviceServerTests() {}

	/**
	 * Permissions are keyed by exact player name: a normal grant gives use only, a master grant
	 * adds configuration and normal-key binding but neither ownership nor master-key binding.
	 */
	@GameTest(template = "wand_test_empty")
	public static void keyDelegationAndOwnerOnlyRemoval(GameTestHelper helper) {
		OwnedDeviceAccess access = new OwnedDeviceAccess();
		access.setOwner("Owner");
		helper.m_246336_(access.mayBindKey("Owner", true) && access.mayBindKey("Owner", false),
				"The owner may bind both key types");
		helper.m_246336_(access.grant("Guest", false) && access.mayUse("Guest")
						&& !access.mayConfigure("Guest") && !access.mayBindKey("Guest", false),
				"A normal key grants use without delegation");
		helper.m_246336_(access.grant("Guest", true) && access.mayConfigure("Guest")
						&& access.mayBindKey("Guest", false) && !access.mayBindKey("Guest", true)
						&& !access.ownedBy("Guest"),
				"A master grant allows normal-key binding but never ownership or master-key delegation");
		// grant returns false when nothing is added: repeating either grant for Guest, or granting
		// the owner, leaves the entry list as it was.
		helper.m_246336_(!access.grant("Guest", true) && !access.grant("Guest", false)
						&& !access.grant("Owner", true),
				"Duplicate and redundant key use must not append entries");
		// Lowercase "guest" is refused, so name lookups are case sensitive.
		helper.m_246336_(!access.mayUse("guest"), "Old player-name comparisons are case sensitive");

		CompoundTag tag = new CompoundTag();
		access.save(tag);
		OwnedDeviceAccess loaded = new OwnedDeviceAccess();
		loaded.load(tag);
		// The normal grant and the later master grant are both kept, saved in grant order as
		// "0Guest" then "1Guest"; the upgrade adds an entry rather than replacing the first.
		helper.m_246336_(loaded.owner().equals("Owner")
						&& loaded.entries().equals(List.of("0Guest", "1Guest")),
				"Persist both old permission entries when a normal grant is upgraded");
		helper.m_177412_();
		LogUtils.getLogger().info("Owned device test passed: keyDelegationAndOwnerOnlyRemoval");
	}

	/**
	 * Places glass through the block item so ownership is recorded the same way as in play, then
	 * checks wand recovery against ownership, a master grant and the wardedStone setting.
	 */
	@GameTest(template = "wand_test_empty")
	public static void placedGlassOwnershipAndWandRecovery(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos relative = new BlockPos(3, 1, 3);
		BlockPos pos = helper.m_177449_(relative);
		FakePlayer player = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "WardTest"));
		boolean previous = TCConfig.SERVER.wardedStone.get();
		try {
			TCConfig.SERVER.wardedStone.set(true);
			// A block is set below the target, and the placement aims at its top face, so the
			// glass lands at pos.
			level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 18);
			ItemStack glass = new ItemStack(TCItems.WARDED_GLASS.get());
			player.m_21008_(InteractionHand.MAIN_HAND, glass);
			BlockPlaceContext place = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, glass,
					new BlockHitResult(Vec3.m_82512_(pos.m_7495_()), Direction.UP, pos.m_7495_(), false));
			helper.m_246336_(((BlockItem) glass.m_41720_()).m_40576_(place).m_19077_(),
					"Place real warded glass through the item path");
			OwnedDeviceBlockEntity device = (OwnedDeviceBlockEntity) level.m_7702_(pos);
			helper.m_246336_(device.access().ownedBy(player.m_36316_().getName()),
					"Placement records the placer name");

			ItemStack wand = TCItems.CASTING_WAND.get()
					.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
			player.m_21008_(InteractionHand.MAIN_HAND, wand);
			UseOnContext recover = new UseOnContext(player, InteractionHand.MAIN_HAND,
					new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
			// Another player is made owner while this player gets a master grant; recovery must
			// PASS and the glass must stay, showing that recovery needs ownership itself.
			device.access().setOwner("DifferentOwner");
			device.access().grant(player.m_36316_().getName(), true);
			device.changed();
			helper.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, recover) == InteractionResult.PASS
							&& level.m_8055_(pos).m_60713_(TCArcane.WARDED_GLASS.get()),
					"A master grant is not permission to recover another owner's glass");
			device.access().setOwner(player.m_36316_().getName());
			device.changed();
			// With the player back as owner, recovery must succeed and leave the position empty.
			helper.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, recover).m_19077_()
							&& level.m_46859_(pos),
					"The owner can recover with an uncharged wand");
			// Drops within one block of pos are gathered and only glass stacks are summed; the
			// total must be exactly 1, so the item is neither lost nor duplicated.
			List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.0));
			helper.m_246336_(drops.stream().filter(item -> item.m_32055_().m_150930_(TCItems.WARDED_GLASS.get()))
							.mapToInt(item -> item.m_32055_().m_41613_()).sum() == 1,
					"Recovery returns exactly one glass item");

			// Rebuild a fresh fixture before checking the deliberate public-access branch.
			level.m_7731_(pos, TCArcane.WARDED_GLASS.get().m_49966_(), 18);
			((OwnedDeviceBlockEntity) level.m_7702_(pos)).access().setOwner("DifferentOwner");
			// With wardedStone off the ownership check is skipped, so recovery of glass owned by
			// someone else succeeds.
			TCConfig.SERVER.wardedStone.set(false);
			helper.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, recover).m_19077_()
							&& level.m_46859_(pos),
					"Disabling ward protection allows another player to recover the glass");
			helper.m_177412_();
			LogUtils.getLogger().info("Owned device test passed: placedGlassOwnershipAndWandRecovery");
		} finally {
			TCConfig.SERVER.wardedStone.set(previous);
		}
	}

	/**
	 * Checks who may change the plate's MODE, detection of a nonplayer in mode 1, signal strength
	 * on each side, and release in mode 2 on the scheduled check.
	 */
	@GameTest(template = "wand_test_empty")
	public static void plateEntityDetectionPowerAndConfiguration(GameTestHelper helper) {
		ServerLevel level = helper.m_177100_();
		BlockPos pos = helper.m_177449_(new BlockPos(3, 1, 3));
		ArcanePressurePlateBlock plate = TCArcane.ARCANE_PRESSURE_PLATE.get();
		level.m_7731_(pos, plate.m_49966_(), 18);
		OwnedDeviceBlockEntity entity = (OwnedDeviceBlockEntity) level.m_7702_(pos);
		FakePlayer player = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "WardTest"));

		entity.access().setOwner("AnotherOwner");
		BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
		// Use by a player with no grant must leave MODE at 0; after a master grant the same use
		// moves it to 1.
		plate.m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
		helper.m_246336_(level.m_8055_(pos).m_61143_(ArcanePressurePlateBlock.MODE) == 0,
				"Unauthorized users cannot cycle the setting");
		entity.access().grant(player.m_36316_().getName(), true);
		plate.m_6227_(level.m_8055_(pos), level, pos, player, InteractionHand.MAIN_HAND, hit);
		helper.m_246336_(level.m_8055_(pos).m_61143_(ArcanePressurePlateBlock.MODE) == 1,
				"Master-authorized users may configure the plate");

		ItemEntity passive = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5,
				new ItemStack(Items.f_42398_));
		level.m_7967_(passive);
		// The entity-inside call is made directly with an item entity standing on the plate, which
		// in mode 1 must set POWERED.
		plate.m_7892_(level.m_8055_(pos), level, pos, passive);
		BlockState powered = level.m_8055_(pos);
		helper.m_246336_(powered.m_61143_(ArcanePressurePlateBlock.POWERED),
				"Mode one still detects nonplayer entities");
		// m_6378_ must give 15 on all six sides, while m_6376_ gives 15 only when asked with
		// Direction.UP and 0 for the other five.
		for (Direction side : Direction.values()) {
			helper.m_246336_(plate.m_6378_(powered, level, pos, side) == 15
							&& plate.m_6376_(powered, level, pos, side)
							== (side == Direction.UP ? 15 : 0),
					"Weak power is omnidirectional while direct power goes downward");
		}
		// A further use moves MODE from 1 to 2; the scheduled check then sees only the item, which
		// mode 2 ignores, so POWERED clears.
		plate.m_6227_(powered, level, pos, player, InteractionHand.MAIN_HAND, hit);
		plate.m_213897_(level.m_8055_(pos), level, pos, level.f_46441_);
		helper.m_246336_(level.m_8055_(pos).m_61143_(ArcanePressurePlateBlock.MODE) == 2
						&& !level.m_8055_(pos).m_61143_(ArcanePressurePlateBlock.POWERED),
				"The next scheduled check releases a mode-two plate when only an item is present");
		// The item entity is discarded so it does not linger in the test area.
		passive.m_146870_();
		helper.m_177412_();
		LogUtils.getLogger().info("Owned device test passed: plateEntityDetectionPowerAndConfiguration");
	}

	/**
	 * Walks triggersPlate over modes 0 to 2 with a null name (a nonplayer), a stranger, the owner
	 * and a normal-key guest; authorized means owner or granted.
	 */
	@GameTest(template = "wand_test_empty")
	public static void pressurePlateModesRespectPlayerAndEntityRules(GameTestHelper helper) {
		OwnedDeviceAccess access = new OwnedDeviceAccess();
		access.setOwner("Owner");
		access.grant("Guest", false);
		helper.m_246336_(access.triggersPlate(0, null, false) && access.triggersPlate(0, "Stranger", false),
				"Mode zero accepts entities and players");
		helper.m_246336_(access.triggersPlate(1, null, false) && access.triggersPlate(1, "Stranger", false)
				&& !access.triggersPlate(1, "Owner", false) && !access.triggersPlate(1, "Guest", false),
				"Mode one excludes authorized players but still detects nonplayers");
		helper.m_246336_(!access.triggersPlate(2, null, false) && !access.triggersPlate(2, "Stranger", false)
				&& access.triggersPlate(2, "Guest", false),
				"Mode two detects only authorized players");
		// With the last argument true, none of the three modes triggers for the owner.
		for (int mode = 0; mode <= 2; mode++) {
			helper.m_246336_(!access.triggersPlate(mode, "Owner", true),
					"Entity pressure-plate immunity applies in every mode");
		}
		// Persisted NBT is untrusted; an invalid mode must fail closed.
		helper.m_246336_(!access.triggersPlate(7, "Owner", false),
				"A damaged mode must fail closed instead of dereferencing a missing entity list");
		helper.m_177412_();
		LogUtils.getLogger().info("Owned device test passed: pressurePlateModesRespectPlayerAndEntityRules");
	}

	/**
	 * Door-to-plate matching: a plate owned by a name granted on the door matches, but a plate
	 * that only grants the door's owner does not.
	 */
	@GameTest(template = "wand_test_empty")
	public static void legacyDoorPlateMatchingAndMalformedEntry(GameTestHelper helper) {
		OwnedDeviceAccess owner = new OwnedDeviceAccess();
		owner.setOwner("DoorOwner");
		owner.grant("Delegate", false);

		OwnedDeviceAccess plate = new OwnedDeviceAccess();
		plate.setOwner("Delegate");
		helper.m_246336_(owner.matchesPressurePlate(plate),
				"A plate owned by an authorized door user may operate that door");

		plate.setOwner("Unrelated");
		plate.grant("DoorOwner", false);
		helper.m_246336_(!owner.matchesPressurePlate(plate),
				"Keep the old mismatch between stripped door names and prefixed plate grants");

		CompoundTag saved = new CompoundTag();
		owner.save(saved);
		// An entry with an empty name is appended to the saved access list and loaded back;
		// matchesPressurePlate must then return false without throwing.
		CompoundTag malformed = new CompoundTag();
		malformed.m_128359_("name", "");
		saved.m_128437_("access", 10).add(malformed);
		owner.load(saved);
		helper.m_246336_(!owner.matchesPressurePlate(plate),
				"An empty damaged access entry must not crash substring lookup");
		helper.m_177412_();
		LogUtils.getLogger().info("Owned device test passed: legacyDoorPlateMatchingAndMalformedEntry");
	}
}
