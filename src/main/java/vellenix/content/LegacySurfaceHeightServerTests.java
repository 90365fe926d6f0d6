/*
 * Server game test checking that LegacySurfaceHeight follows the level's live heightmap rather
 * than the generation heightmap. It saves three block states in one column and fills in the
 * generation map. It then edits the column and checks three things: the generation map keeps its
 * old value, `at` tracks the edits, and `mapFor` picks the live or the generation map by chunk
 * kind. A finally block puts the saved states back, so the shared test area is unchanged whether
 * or not an assertion fails.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacySurfaceHeightServerTests {
	@GameTest(template = "wand_test_empty")
	public static void legacySurfaceIgnoresStaleGenerationMap(GameTestHelper test) {
		ServerLevel level = test.m_177100_();
		// Every later height assertion is relative to base's own Y, so the fixed height only needs
		// room for the three blocks above it.
		BlockPos base = test.m_177449_(new BlockPos(2, 2, 2))
			.m_175288_(90);
		LevelChunk chunk = level.m_46745_(base);
		BlockState oldBase = level.m_8055_(base);
		BlockState oldGlass = level.m_8055_(base.m_7494_());
		BlockState oldStone = level.m_8055_(base.m_6630_(2));
		try {
			// Prime the generation heightmap so later live edits leave it stale.
			Heightmap.m_64256_(chunk, Set.of(Heightmap.Types.WORLD_SURFACE_WG));
			// Masking with 15 turns world coordinates into chunk-local 0..15, e.g. world x -3
			// becomes 13.
			int stale = chunk.m_5885_(
				Heightmap.Types.WORLD_SURFACE_WG,
				base.m_123341_() & 15,
				base.m_123343_() & 15);
			level.m_46597_(base, Blocks.f_50069_.m_49966_());
			level.m_46597_(base.m_7494_(), Blocks.f_50058_.m_49966_());
			level.m_46597_(base.m_6630_(2), Blocks.f_50016_.m_49966_());
			// The three set-block calls must not move the generation map, or the later `at` checks
			// could pass by reading it.
			test.m_246336_(
				chunk.m_5885_(
					Heightmap.Types.WORLD_SURFACE_WG,
					base.m_123341_() & 15,
					base.m_123343_() & 15) == stale,
				"Live edits leave generation map stale");
			test.m_246336_(
				LegacySurfaceHeight.at(level, base.m_123341_(), base.m_123343_())
					== base.m_123342_() + 1,
				"Opaque surface excludes transparent glass above it");
			// With +2 now set like base, the expected height becomes +3, one above the new top,
			// even though the uncounted +1 block sits below it.
			level.m_46597_(base.m_6630_(2), Blocks.f_50069_.m_49966_());
			test.m_246336_(
				LegacySurfaceHeight.at(level, base.m_123341_(), base.m_123343_())
					== base.m_123342_() + 3,
				"Live height follows new opaque blocks");
			// The wrapper holds the live LevelChunk, so it must be treated as a finished chunk.
			test.m_246336_(
				LegacySurfaceHeight.mapFor(new ImposterProtoChunk(chunk, false))
					== Heightmap.Types.WORLD_SURFACE,
				"Wrapped full chunks use live map");
			// A newly built ProtoChunk at the same position stands in for terrain still being
			// generated.
			ProtoChunk proto = new ProtoChunk(
				chunk.m_7697_(),
				UpgradeData.f_63320_,
				level,
				level.m_9598_().m_175515_(Registries.f_256952_),
				null);
			test.m_246336_(
				LegacySurfaceHeight.mapFor(proto) == Heightmap.Types.WORLD_SURFACE_WG,
				"Unfinished terrain uses generation map");
		} finally {
			level.m_46597_(base, oldBase);
			level.m_46597_(base.m_7494_(), oldGlass);
			level.m_46597_(base.m_6630_(2), oldStone);
		}
		LogUtils.getLogger().info("Legacy surface test passed: live-generation-map-opacity");
		test.m_177412_();
	}
}
