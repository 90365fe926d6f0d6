/*
 * World-generation helpers for surface ruins. `valid` looks for an open spot just above a
 * soil-like floor. `chest` gives an existing chest a loot table and seed. `spawner` places a
 * spawner and sets its entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LegacySurfaceRuins {
	private LegacySurfaceRuins() {
	}

	/**
	 * Three block kinds count as soil.
	 */
	private static boolean soil(BlockState state) {
		return state.m_60713_(Blocks.f_50069_)
			|| state.m_60713_(Blocks.f_50440_)
			|| state.m_60713_(Blocks.f_50493_);
	}

	/**
	 * Walks up from pos while the m_46859_ check fails, giving up after offsets 0, 1 and 2;
	 * passing at 0 makes the floor pos's block below, passing at 2 makes it pos+1.
	 */
	public static boolean valid(WorldGenLevel level, BlockPos pos) {
		int distance = 0;
		while (!level.m_46859_(pos.m_6630_(distance))) {
			if (++distance > 2)
				return false;
		}
		BlockPos floor = pos.m_6630_(distance - 1);
		BlockState state = level.m_8055_(floor);
		// The floor passes if it is soil itself, or one of three other blocks resting directly on
		// soil.
		return soil(state)
			|| ((state.m_60713_(Blocks.f_50125_)
				|| state.m_60713_(Blocks.f_50034_)
				|| state.m_60713_(Blocks.f_50035_))
				&& soil(level.m_8055_(floor.m_7495_())));
	}

	public static void chest(
		WorldGenLevel level,
		BlockPos pos,
		RandomSource random) {
		chest(level, pos, random, false);
	}

	/**
	 * The loot table id depends only on `doubled`; if the block entity is not a chest, nothing
	 * happens.
	 */
	public static void chest(
		WorldGenLevel level,
		BlockPos pos,
		RandomSource random,
		boolean doubled) {
		if (level.m_7702_(pos) instanceof ChestBlockEntity chest)
			chest.m_59626_(
				ResourceLocation.parse(
					"thaumcraft:chests/" + (doubled ? "dungeon_double" : "dungeon")),
				random.m_188505_());
	}

	public static void spawner(
		WorldGenLevel level,
		BlockPos pos,
		EntityType<?> type,
		RandomSource random) {
		level.m_7731_(pos, Blocks.f_50085_.m_49966_(), 3);
		// The entity type is set only if the placed block produced a spawner block entity.
		if (level.m_7702_(pos) instanceof SpawnerBlockEntity spawner)
			spawner.m_252803_(type, random);
	}
}
