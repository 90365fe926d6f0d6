/*
 * Game test checking that a thaumometer use interrupted in five ways cannot grant knowledge later,
 * even after the player's state is restored. Setup places a block, creates five fake players aimed
 * at it, and proves with a direct complete call that each ray target is rewardable. At tick 1 each
 * player starts use through the item and its knowledge is saved as NBT. Scheduled ticks 2 to 23
 * feed use ticks, disrupt each player at elapsed 10, restore them at 11, and assert on every tick
 * that the saved NBT is unchanged.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanTargetSelector;
import vellenix.research.ThaumometerUse;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ThaumometerLifecycleServerTests {
	@GameTest(template = "wand_test_empty", timeoutTicks = 50)
	public static void thaumometerInvalidContextsCannotResumeWithoutNewUse(GameTestHelper helper) {
		var level = helper.m_177100_();
		var target = helper.m_177449_(new BlockPos(2, 3, 2));
		level.m_7731_(target, Blocks.f_50493_.m_49966_(), 2);
		var players = new ArrayList<FakePlayer>();
		var stacks = new ArrayList<ItemStack>();
		var snapshots = new ArrayList<CompoundTag>();
		var labels = new String[] {"zero-health", "spectator", "logout-event",
			"changed-hand", "stopped-use"};
		var data = KnowledgeSavedData.get(level.m_7654_());
		for (var label : labels) {
			var fake = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ScanLifecycle"));
			fake.m_143403_(GameType.SURVIVAL);
			// The position and rotations set here are what ScanTargetSelector.resolve uses, and
			// orElseThrow fails setup if it resolves nothing.
			fake.m_6034_(target.m_123341_() + 0.5D, target.m_123342_() - 1.0D,
				target.m_123343_() + 3.5D);
			fake.m_146922_(180.0F);
			fake.m_146926_(0.0F);
			// ensure with a zero-returning limit callback gives each fake player a knowledge
			// record, so the snapshot calls below can find one.
			data.ensure(fake.m_20148_(), limit -> 0);
			var resolved = ScanTargetSelector.resolve(fake).orElseThrow();
			// prime completes a scan outside the item, with mode THAUMOMETER and value 100, only
			// to prove the target would reward; the baseline is taken later, at tick 1.
			var prime = resolved.complete(
				data.snapshot(fake.m_20148_()).orElseThrow(),
				TCAspects.catalog(), PlayerKnowledge.ScanMode.THAUMOMETER, 100);
			helper.m_246336_(prime.succeeded(),
				"Real ray target is independently rewardable: " + label);
			var stack = new ItemStack(TCItems.THAUMOMETER.get());
			fake.m_21008_(InteractionHand.MAIN_HAND, stack);
			players.add(fake);
			stacks.add(stack);
		}
		// At tick 1 use starts through the item's own handler, and the snapshot written right
		// after it is the baseline that every later assertion compares against.
		helper.m_177127_(1L, () -> {
			for (int i = 0; i < players.size(); i++) {
				var fake = players.get(i);
				stacks.get(i).m_41720_().m_7203_(level, fake, InteractionHand.MAIN_HAND);
				snapshots.add(KnowledgeNbt.write(
					data.snapshot(fake.m_20148_()).orElseThrow()));
			}
		});
		// Elapsed values 1 to 22 map to scheduled ticks 2 to 23 and pass 25 - elapsed as the
		// count, which mirrors the item's 25-tick countdown.
		for (int elapsed = 1; elapsed <= 22; elapsed++) {
			var tick = elapsed;
			helper.m_177127_(elapsed + 1, () -> {
				for (int i = 0; i < players.size(); i++) {
					var fake = players.get(i);
					var stack = stacks.get(i);
					// At elapsed 10 each index gets one disruption in the order of labels, and
					// index 3 moves the stack to the off hand and starts use there.
					if (tick == 10) switch (i) {
						case 0 -> fake.m_21153_(0.0F);
						case 1 -> fake.m_143403_(GameType.SPECTATOR);
						case 2 -> MinecraftForge.EVENT_BUS.post(
							new PlayerEvent.PlayerLoggedOutEvent(fake));
						case 3 -> {
							fake.m_5810_();
							fake.m_21008_(InteractionHand.OFF_HAND, stack);
							fake.m_6672_(InteractionHand.OFF_HAND);
						}
						case 4 -> fake.m_5810_();
						default -> {}
					}
					// At elapsed 11 every player gets full health, survival mode and the stack
					// back in the main hand, with use restarted through m_6672_ directly, so
					// ThaumometerUse.begin is not called again.
					if (tick == 11) {
						fake.m_21153_(fake.m_21233_());
						fake.m_143403_(GameType.SURVIVAL);
						fake.m_5810_();
						fake.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
						fake.m_21008_(InteractionHand.MAIN_HAND, stack);
						fake.m_6672_(InteractionHand.MAIN_HAND);
					}
					// Tick 10 skips the use tick, so the disruption is already in place before the
					// next use tick arrives.
					if (tick != 10) {
						stack.m_41720_().m_5929_(level, fake, stack, 25 - tick);
					}
					// Equal written NBT is the check that no knowledge was granted at this tick.
					helper.m_246336_(snapshots.get(i).equals(KnowledgeNbt.write(
						data.snapshot(fake.m_20148_()).orElseThrow())),
						"Invalidated use cannot reward after context restored: "
							+ labels[i] + " tick " + tick);
				}
				// The final tick cancels each session and stops use, so none outlives the test,
				// and it replaces the target block before succeeding.
				if (tick == 22) {
					for (var fake : players) {
						ThaumometerUse.cancel(fake);
						fake.m_5810_();
					}
					level.m_7731_(target, Blocks.f_50016_.m_49966_(), 2);
					VelleNix.LOGGER.info("PASS thaumometerInvalidContextsCannotResumeWithoutNewUse: five actual ray/item contexts and registered END/logout cleanup");
					helper.m_177412_();
				}
			});
		}
	}
}
