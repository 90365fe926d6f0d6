/*
 * Turns a 3×3×2 arrangement of alchemy blocks around an alchemy furnace into advanced alchemy
 * furnace blocks when a wand is used on it, and can turn them back. form finds the furnace core
 * near the clicked block and checks the layout with matches. It then saves every block state and
 * block entity tag and hands them to convert, which writes the formed states, charges the wand,
 * and rolls everything back on any failure. part maps an offset to a part index; formedState
 * stores that index in the block and restored maps it back to the original block. convert and
 * dismantle run inside quietly, so mutating reports true on this thread while they edit the world.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;

public class AdvancedAlchemyStructure {
	// Nesting depth of structure edits running on this thread.
	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

	private AdvancedAlchemyStructure() {
	}

	/**
	 * True only while a convert or dismantle call is running on the current thread, nested calls
	 * included.
	 */
	static boolean mutating() {
		return DEPTH.get() > 0;
	}

	/**
	 * Counts nested calls: each entry raises the depth, and the finally block puts back the
	 * previous value. The thread-local is cleared once the outermost call ends, even if the
	 * operation throws.
	 */
	private static <T> T quietly(Supplier<T> operation) {
		int depth = DEPTH.get();
		DEPTH.set(depth + 1);
		try {
			return operation.get();
		} finally {
			if (depth == 0)
				DEPTH.remove();
			else
				DEPTH.set(depth);
		}
	}

	/**
	 * Offsets run x and z from -1 to 1 and y from 0 to 1 around the core. On the bottom layer the
	 * core is 0, side-centres are 1 and corners are 4; on the top layer side-centres are 3 and
	 * corners 2. The spot above the core is -1 and is not part of the structure. Example: part(1,
	 * 0, -1) is 4 and part(0, 1, 1) is 3.
	 */
	public static int part(int x, int y, int z) {
		if (x == 0 && z == 0)
			return y == 0 ? 0 : -1;
		return y == 0 ? (x == 0 || z == 0 ? 1 : 4) : (x == 0 || z == 0 ? 3 : 2);
	}

	/**
	 * Gives the default state of the block each part started as: 0 is the alchemy furnace, 2 an
	 * alembic, 3 an alchemical construct. Every other value, including 1 and 4, is an advanced
	 * alchemical construct.
	 */
	public static BlockState restored(int part) {
		return switch (part) {
			case 0 -> TCArcane.ALCHEMY_FURNACE.get().m_49966_();
			case 2 -> TCArcane.ALEMBIC.get().m_49966_();
			case 3 -> TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_();
			default -> TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get().m_49966_();
		};
	}

	/**
	 * All 17 positions with a part of 0 or more must be inside build height, loaded, and hold the
	 * block that restored gives for that part; a single failure returns false.
	 */
	public static boolean matches(Level level, BlockPos origin) {
		for (int x = -1; x <= 1; x++)
			for (int y = 0; y <= 1; y++)
				for (int z = -1; z <= 1; z++) {
					int part = part(x, y, z);
					if (part < 0)
						continue;
					BlockPos position = origin.m_7918_(x, y, z);
					if (level.m_151570_(position) || !level.m_46805_(position)
							|| !level.m_8055_(position).m_60713_(restored(part).m_60734_()))
						return false;
				}
		return true;
	}

	public static InteractionResult form(ItemStack stack, UseOnContext context) {
		Level level = context.m_43725_();
		BlockPos clicked = context.m_8083_();
		BlockState clickedState = level.m_8055_(clicked);
		// Forming can only start from a click on either kind of construct block; anything else
		// passes so other handlers can act.
		if (!clickedState.m_60713_(TCArcane.ADVANCED_ALCHEMICAL_CONSTRUCT.get())
				&& !clickedState.m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()))
			return InteractionResult.PASS;
		if (!(context.m_43723_() instanceof ServerPlayer player))
			return InteractionResult.PASS;
		// The player must have the ADVALCHEMYFURNACE research marker; a missing knowledge snapshot
		// counts as not having it.
		if (!KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_())
				.map(knowledge -> knowledge.researchMarkers().contains("ADVALCHEMYFURNACE")).orElse(false))
			return InteractionResult.PASS;
		// Searches the 3×3×3 cube around the clicked block for a loaded alchemy furnace to use as
		// the core.
		for (int x = -1; x <= 1; x++)
			for (int y = -1; y <= 1; y++)
				for (int z = -1; z <= 1; z++) {
					BlockPos origin = clicked.m_7918_(x, y, z);
					if (!level.m_46805_(origin) || !level.m_8055_(origin).m_60713_(TCArcane.ALCHEMY_FURNACE.get()))
						continue;
					// The first furnace found decides the result: if its layout does not match, no
					// other candidate is tried.
					if (!matches(level, origin))
						return InteractionResult.PASS;
					LinkedHashMap<BlockPos, BlockState> states = new LinkedHashMap<>();
					LinkedHashMap<BlockPos, CompoundTag> data = new LinkedHashMap<>();
					ArrayList<ItemStack> drops = new ArrayList<>();
					// Copies of the furnace's non-empty slots are kept so they can be dropped once
					// the conversion has committed.
					if (level.m_7702_(origin) instanceof Container container)
						for (int slot = 0; slot < container.m_6643_(); slot++)
							if (!container.m_8020_(slot).m_41619_())
								drops.add(container.m_8020_(slot).m_41777_());
					for (int dx = -1; dx <= 1; dx++)
						for (int dy = 0; dy <= 1; dy++)
							for (int dz = -1; dz <= 1; dz++) {
								if (part(dx, dy, dz) < 0)
									continue;
								BlockPos position = origin.m_7918_(dx, dy, dz);
								// Every position must let the player interact and use the item on
								// the clicked face; one refusal fails before anything is written
								// or charged.
								if (!level.m_7966_(player, position)
										|| !player.m_36204_(position, context.m_43719_(), stack))
									return InteractionResult.FAIL;
								// These saved states and tags are what convert writes back if it
								// rolls back.
								states.put(position, level.m_8055_(position));
								BlockEntity entity = level.m_7702_(position);
								if (entity != null)
									data.put(position, entity.m_187480_());
							}
					CastingWandItem wand = (CastingWandItem) stack.m_41720_();
					// The cost is 50 each of ignis, aqua and ordo.
					Map<Aspect, Integer> cost = Map.of(TCAspects.catalog().require("ignis"), 50,
							TCAspects.catalog().require("aqua"), 50, TCAspects.catalog().require("ordo"), 50);
					// The wand is called first with its last flag false. Only if that succeeds is
					// the call with the flag true handed to convert, where it runs after all
					// blocks are written.
					if (!wand.consumeForPlayer(stack, player, cost, true, true, false))
						return InteractionResult.PASS;
					boolean committed = convert(level, origin, states, data,
							() -> wand.consumeForPlayer(stack, player, cost, true, true, true),
							(position, state) -> level.m_7731_(position, state, 18));
					if (!committed)
						return InteractionResult.FAIL;
					// Items are dropped at the core only after a commit, so a rolled-back attempt
					// leaves the furnace contents in its restored data.
					for (ItemStack drop : drops)
						Containers.m_18992_(level, origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), drop);
					// Neighbour updates and the sparkle effect are sent for each position after
					// the quiet edit has ended.
					for (BlockPos position : states.keySet()) {
						level.m_46672_(position, TCArcane.ADVANCED_ALCHEMY_FURNACE.get());
						FocusEffectPacket.blockSparkle(player.m_284548_(), position, -9999);
					}
					level.m_5594_(null, origin, TCSounds.WAND.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
					return InteractionResult.SUCCESS;
				}
		return InteractionResult.PASS;
	}

	// Writes the formed states, then charges the wand; any failure restores the original blocks and data.
	static boolean convert(Level level, BlockPos origin, LinkedHashMap<BlockPos, BlockState> states,
			LinkedHashMap<BlockPos, CompoundTag> data, BooleanSupplier charge,
			BiPredicate<BlockPos, BlockState> writer) {
		return quietly(() -> {
			boolean success = false;
			try {
				// First pass: write each formed state and check that the world holds exactly that
				// state.
				for (BlockPos position : states.keySet()) {
					BlockState formed = formedState(origin, position);
					if (!writer.test(position, formed)
							|| !level.m_8055_(position).equals(formed))
						return false;
				}
				// The second pass re-checks every position after all writes, so a later write that
				// altered an earlier position still fails. Parts 0 and 1 must also carry an
				// advanced alchemy block entity.
				for (BlockPos position : states.keySet()) {
					BlockState formed = formedState(origin, position);
					if (!level.m_8055_(position).equals(formed)
							|| (formed.m_61143_(AdvancedAlchemyBlock.PART) <= 1
									&& !(level.m_7702_(position) instanceof AdvancedAlchemyBlockEntity)))
						return false;
				}
				// The wand is charged last, so a failed charge only needs the blocks restored.
				if (!charge.getAsBoolean())
					return false;
				success = true;
				return true;
			} finally {
				// Rollback sits in finally, so it also runs when the writer, a check or the charge
				// throws. A position that cannot be restored throws IllegalStateException.
				if (!success) {
					for (Map.Entry<BlockPos, BlockState> entry : states.entrySet()) {
						if (!level.m_8055_(entry.getKey()).equals(entry.getValue()))
							level.m_7731_(entry.getKey(), entry.getValue(), 18);
						if (!level.m_8055_(entry.getKey()).equals(entry.getValue()))
							throw new IllegalStateException(
									"Cannot restore advanced alchemy furnace at " + entry.getKey());
					}
					for (Map.Entry<BlockPos, CompoundTag> entry : data.entrySet()) {
						BlockEntity entity = level.m_7702_(entry.getKey());
						if (entity == null)
							throw new IllegalStateException(
									"Missing restored alchemy block entity at " + entry.getKey());
						// A copy of each saved tag is loaded, which leaves the snapshot itself
						// unchanged.
						entity.m_142466_(entry.getValue().m_6426_());
						entity.m_6596_();
					}
					// A block update is sent for every position, with the original state as both
					// old and new.
					for (Map.Entry<BlockPos, BlockState> entry : states.entrySet()) {
						level.m_7260_(entry.getKey(), entry.getValue(), entry.getValue(), 2);
					}
				}
			}
		});
	}

	/**
	 * Example: with origin (10, 64, 10) and position (9, 65, 10), the offset (-1, 1, 0) gives part
	 * 3.
	 */
	private static BlockState formedState(BlockPos origin, BlockPos position) {
		return TCArcane.ADVANCED_ALCHEMY_FURNACE.get().m_49966_()
				.m_61124_(AdvancedAlchemyBlock.PART,
						part(position.m_123341_() - origin.m_123341_(), position.m_123342_() - origin.m_123342_(),
								position.m_123343_() - origin.m_123343_()));
	}

	/**
	 * Turns every loaded advanced alchemy furnace block around origin back into the block its PART
	 * maps to, touching the core only when includeCore is set. Positions holding other blocks are
	 * left alone. Neighbour updates go out only after the quiet edit, when mutating is already
	 * false.
	 */
	public static void dismantle(Level level, BlockPos origin, boolean includeCore) {
		ArrayList<BlockPos> changed = new ArrayList<>();
		quietly(() -> {
			for (int x = -1; x <= 1; x++)
				for (int y = 0; y <= 1; y++)
					for (int z = -1; z <= 1; z++) {
						if (x == 0 && y == 0 && z == 0)
							continue;
						BlockPos position = origin.m_7918_(x, y, z);
						if (!level.m_46805_(position))
							continue;
						BlockState state = level.m_8055_(position);
						if (!state.m_60713_(TCArcane.ADVANCED_ALCHEMY_FURNACE.get()))
							continue;
						level.m_7731_(position, restored(state.m_61143_(AdvancedAlchemyBlock.PART)), 18);
						changed.add(position);
					}
			if (includeCore && level.m_8055_(origin).m_60713_(TCArcane.ADVANCED_ALCHEMY_FURNACE.get())) {
				level.m_7731_(origin, restored(0), 18);
				changed.add(origin);
			}
			return true;
		});
		for (BlockPos position : changed)
			level.m_46672_(position, level.m_8055_(position).m_60734_());
	}
}
