/*
 * Game test for placement protection. It publishes a fresh maze in the Outer Lands, finds the four
 * boss-room cells, force-loads the chunks it needs and waits until those positions are
 * entity-ticking. It then posts real placement events on the Forge bus and asserts which ones are
 * cancelled. Forced chunks are released in a finally block, and again by a timed callback just
 * before the 300-tick timeout.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EldritchPlacementServerTests {
	@GameTest(template = "wand_test_empty", timeoutTicks = 300)
	public static void eldritchBossPlacementEventBoundaries(GameTestHelper test) {
		ServerLevel level = test.m_177100_().m_7654_().m_129880_(TCEldritch.OUTER_LANDS);
		test.m_246336_(level != null, "Outer Lands dimension exists");
		EldritchMazeSavedData data = EldritchMazeSavedData.get(level.m_7654_());
		int cx = 18_000;
		int cz = 21_000;
		// Steps 100 cells along x until no published maze lies in the 63 by 63 range, so the test
		// maze overlaps no existing one.
		while (data.hasMazeInRange(cx, cz, 63, 63))
			cx += 100;
		// A fixed seed gives the same 11 by 11 layout on every run, which the four-quarter
		// assertion below relies on.
		EldritchMazeLayout layout = EldritchMazeLayout.generate(11, 11, 9_261L);
		test.m_246336_(data.publish(cx, cz, layout), "Publish independent saved maze cells");
		EldritchMazeSavedData.Plan plan = data.plan(cx, cz).orElseThrow();
		ArrayList<BlockPos> rooms = new ArrayList<>();
		for (int z = 0; z < layout.height(); ++z)
			for (int x = 0; x < layout.width(); ++x) {
				int feature = layout.cell(x, z).feature();
				if (feature < 2 || feature > 5)
					continue;
				// Cell (x, z) maps to block (origin plus x) times 16 plus 8, the cell centre, at
				// height 80.
				rooms.add(new BlockPos((plan.originX() + x) * 16 + 8, 80, (plan.originZ() + z) * 16 + 8));
			}
		test.m_246336_(rooms.size() == 4, "All four boss-room quarters present");
		// The start cell of the maze, used later as a non-boss cell.
		BlockPos entrance = new BlockPos(cx * 16 + 8, 80, cz * 16 + 8);
		ArrayList<BlockPos> positions = new ArrayList<>(rooms);
		positions.add(entrance);
		// The boss is later moved to these two offsets, so their chunks must be loaded too.
		positions.add(rooms.get(0).m_7918_(31, 0, 31));
		positions.add(rooms.get(0).m_7918_(40, 0, 0));
		HashSet<ChunkPos> forced = new HashSet<>();
		for (BlockPos pos : positions) {
			ChunkPos chunk = new ChunkPos(pos);
			// Only chunks that were not already forced are recorded, so cleanup never unforces
			// chunks that something else forced.
			if (!level.m_8902_().contains(chunk.m_45588_())) {
				forced.add(chunk);
				level.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
			}
		}
		Runnable cleanup = () -> forced.forEach(chunkPos -> level.m_8602_(chunkPos.f_45578_, chunkPos.f_45579_, false));
		// The first step retries until every position is entity-ticking. The second step runs the
		// checks and always releases the forced chunks.
		test.m_177425_()
				.m_177552_(() -> test.m_246336_(positions.stream().allMatch(level::m_143340_),
						"Wait for remote entity sections, not only block chunks"))
				.m_177562_(() -> {
					try {
						check(test, level, rooms, entrance);
					} finally {
						cleanup.run();
					}
				})
				.m_177543_();
		// Fallback release at tick 299, in case the sequence never completes before the timeout.
		test.m_177127_(299L, cleanup);
	}

	private static void check(GameTestHelper test, ServerLevel level, List<BlockPos> rooms, BlockPos entrance) {
		// The boss and portal are created up front so the finally block can discard both, whatever
		// assertion fails.
		FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BossPlaceTest"));
		player.m_143403_(GameType.SURVIVAL);
		EldritchGolemEntity boss = TCEntities.ELDRITCH_GOLEM.get().m_20615_(level);
		CultistPortalEntity portal = TCEntities.CULTIST_PORTAL.get().m_20615_(level);
		try {
			BlockPos first = rooms.get(0);
			level.m_46865_(first);
			boss.m_6034_(first.m_123341_(), first.m_123342_(), first.m_123343_());
			boss.m_21557_(true);
			test.m_246336_(level.m_7967_(boss), "Registered boss is added to the real entity index");
			// Confirms that the query the listener relies on sees the boss, so later negative
			// results cannot come from an unindexed entity.
			test.m_246336_(!level.m_45976_(ThaumcraftBossEntity.class, new AABB(first).m_82400_(32.0)).isEmpty(),
					"Added boss is visible to queries before testing events");

			for (BlockPos pos : rooms) {
				level.m_46865_(pos);
				// post returns true when the event was cancelled.
				test.m_246336_(post(level, pos, player, false), "Single placement is blocked in each boss quarter");
				test.m_246336_(post(level, pos, player, true), "Multi-placement subclass is blocked by the registered listener");
			}
			player.m_143403_(GameType.CREATIVE);
			test.m_246336_(!post(level, first, player, false), "Creative placement remains allowed");
			player.m_143403_(GameType.SURVIVAL);
			// A null entity stands for placement by something other than a player.
			test.m_246336_(!post(level, first, null, false), "Non-player placement remains allowed");
			test.m_246336_(!post(test.m_177100_(), test.m_177449_(new BlockPos(2, 3, 2)), player, false),
					"Overworld placement is unaffected");
			level.m_46865_(entrance);
			boss.m_6034_(entrance.m_123341_(), 80.0, entrance.m_123343_());
			test.m_246336_(!post(level, entrance, player, false), "Nearby boss alone cannot restrict a non-boss room");
			level.m_46865_(first.m_7918_(31, 0, 31));
			boss.m_6034_(first.m_123341_() + 31, 80.0, first.m_123343_() + 31);
			// Offset 31, 31 is about 43.8 blocks away yet inside the cube, which shows the check
			// is a box and not a radius.
			test.m_246336_(post(level, first, player, false), "Diagonal distance beyond 32 still lies inside the legacy cube");
			level.m_46865_(first.m_7918_(40, 0, 0));
			boss.m_6034_(first.m_123341_() + 40, 80.0, first.m_123343_());
			test.m_246336_(!post(level, first, player, false), "Boss outside the 32-block cube does not restrict placement");
			// Replacing the boss with a cultist portal checks that only ThaumcraftBossEntity
			// subclasses restrict placement.
			boss.m_146870_();
			portal.m_6034_(first.m_123341_(), 80.0, first.m_123343_());
			level.m_7967_(portal);
			test.m_246336_(!post(level, first, player, true), "Cultist wave portal is not a ThaumcraftBoss subclass");
			portal.m_146870_();
			test.m_246336_(!post(level, first, player, false), "Restriction ends after boss removal");
		} finally {
			boss.m_146870_();
			portal.m_146870_();
		}
		VelleNix.LOGGER.info("Eldritch placement PASS: four-quarters-single-multi-player-dimension-cube-boss-type-removal");
	}

	private static boolean post(ServerLevel level, BlockPos pos, FakePlayer player, boolean multiple) {
		BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
		// The multi-place variant covers the target and the block above it, with the same state
		// and placer.
		Event event = multiple
				? new BlockEvent.EntityMultiPlaceEvent(List.of(snapshot, BlockSnapshot.create(level.m_46472_(), level, pos.m_7494_())), Blocks.f_50069_.m_49966_(), player)
				: new BlockEvent.EntityPlaceEvent(snapshot, Blocks.f_50069_.m_49966_(), player);
		return MinecraftForge.EVENT_BUS.post(event);
	}
}
