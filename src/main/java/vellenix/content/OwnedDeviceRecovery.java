/*
 * Turns a placed warded glass block, an unpowered arcane pressure plate or a two-block arcane door
 * back into one dropped item when a wand is used on it. recover picks the case from the block
 * state, then requires a player, an OwnedDeviceBlockEntity, ownership by profile name (only while
 * wardedStone is on) and both permission checks before anything changes. The client side returns
 * SUCCESS at once. The server saves each block entity's tag, removes the block or blocks and
 * spawns the item, and if removal or spawning is rejected it puts the saved state and tag back.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.config.TCConfig;

/** Restores a placed warded block back to an inventory item and removes it from the world. */
public class OwnedDeviceRecovery {
	private OwnedDeviceRecovery() {}

	/** Recovers the door (special-cased because it spans two blocks) or this protected single block. */
	public static InteractionResult recover(net.minecraft.world.item.context.UseOnContext ctx) {
		Level level = ctx.m_43725_();
		BlockPos pos = ctx.m_8083_();
		BlockState state = level.m_8055_(pos);
		// A door is handed to recoverDoor at the position ArcaneDoorBlock.root gives, which
		// recoverDoor treats as the lower half, so the glass and plate checks below never see a
		// door.
		if (state.m_60713_(TCArcane.ARCANE_DOOR.get())) return recoverDoor(ctx, ArcaneDoorBlock.root(state, pos));
		boolean glass = state.m_60713_(TCArcane.WARDED_GLASS.get());
		// A plate whose POWERED property is set is not recovered; with neither flag true the use
		// returns PASS untouched.
		boolean plate = state.m_60713_(TCArcane.ARCANE_PRESSURE_PLATE.get()) && !state.m_61143_(ArcanePressurePlateBlock.POWERED);
		if (!glass && !plate) return InteractionResult.PASS;
		Player player = ctx.m_43723_();
		if (player == null || !(level.m_7702_(pos) instanceof OwnedDeviceBlockEntity device))
			return InteractionResult.PASS;
		// Ownership is compared by profile name, so a master grant on another player's device is
		// not enough; with wardedStone off any player holding the permissions below may continue.
		if (TCConfig.SERVER.wardedStone.get() && !device.access().ownedBy(player.m_36316_().getName()))
			return InteractionResult.PASS;
		if (!level.m_7966_(player, pos) || !player.m_36204_(pos, ctx.m_43719_(), ctx.m_43722_()))
			return InteractionResult.FAIL;
		// The client stops here with SUCCESS; only the server goes on to change the world.
		if (level.f_46443_) return InteractionResult.SUCCESS;

		// The tag is captured before removal because the rollback below has to load it into a new
		// block entity.
		CompoundTag tag = device.m_187480_();
		// Fail before dropping so a rejected removal never yields an item.
		if (!level.m_7471_(pos, false)) return InteractionResult.FAIL;
		ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
				new ItemStack(glass ? TCItems.WARDED_GLASS.get() : TCItems.ARCANE_PRESSURE_PLATE.get()));
		if (!level.m_7967_(drop)) {
			// Roll back the removal; never destroy the bound device block without an item to return.
			level.m_7731_(pos, state, 3);
			// After the state is put back, the new block entity must exist and the state must
			// match exactly, or the saved tag has nowhere to go and an exception is thrown instead
			// of leaving a device without its access data.
			BlockEntity restored = level.m_7702_(pos);
			if (restored == null || !level.m_8055_(pos).equals(state))
				throw new IllegalStateException("Cannot restore recovered warded glass at " + pos);
			// Loading the saved tag and marking the entity changed brings back the owner and
			// grants as they were before the use.
			restored.m_142466_(tag);
			restored.m_6596_();
			level.m_7260_(pos, state, state, 2);
			return InteractionResult.FAIL;
		}
		level.m_46796_(2001, pos, Block.m_49956_(state));
		return InteractionResult.SUCCESS;
	}

	/**
	 * Validates both halves first, then clears them, spawns one door item, and in finally either
	 * keeps the result or restores both halves from their snapshots.
	 */
	private static InteractionResult recoverDoor(net.minecraft.world.item.context.UseOnContext ctx, BlockPos lower) {
		Level level = ctx.m_43725_();
		Player player = ctx.m_43723_();
		if (player == null || !(level.m_7702_(lower) instanceof OwnedDeviceBlockEntity primary))
			return InteractionResult.PASS;
		if (TCConfig.SERVER.wardedStone.get() && !primary.access().ownedBy(player.m_36316_().getName()))
			return InteractionResult.PASS;
		// The pair is the given position and the one above it, in that order; indices 0 and 1 of
		// states and committedTags line up with this list.
		List<BlockPos> both = List.of(lower, lower.m_7494_());
		java.util.ArrayList<BlockState> states = new java.util.ArrayList<>();
		java.util.ArrayList<CompoundTag> committedTags = new java.util.ArrayList<>();
		// Each half must be a door with an owned block entity and pass both permission checks; a
		// failure on the upper half still returns FAIL with nothing changed yet.
		for (BlockPos pos : both) {
			if (!level.m_8055_(pos).m_60713_(TCArcane.ARCANE_DOOR.get())
					|| !(level.m_7702_(pos) instanceof OwnedDeviceBlockEntity)) return InteractionResult.FAIL;
			if (!level.m_7966_(player, pos) || !player.m_36204_(pos, ctx.m_43719_(), ctx.m_43722_()))
				return InteractionResult.FAIL;
			states.add(level.m_8055_(pos));
			committedTags.add(((OwnedDeviceBlockEntity) level.m_7702_(pos)).m_187480_());
		}
		if (level.f_46443_) return InteractionResult.SUCCESS;
		// committed stays false on every return or exception inside try, so finally restores both
		// halves unless the item was spawned.
		boolean committed = false;
		try {
			for (BlockPos pos : both) {
				// Clear both halves; neighbours are notified once recovery has succeeded.
				if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18))
					return InteractionResult.FAIL;
			}
			// Report success only once the item is actually in the world.
			ItemEntity drop = new ItemEntity(level, lower.m_123341_() + 0.5, lower.m_123342_() + 0.5, lower.m_123343_() + 0.5,
					new ItemStack(TCItems.ARCANE_DOOR.get()));
			if (!level.m_7967_(drop)) return InteractionResult.FAIL;
			committed = true;
		} finally {
			if (!committed) {
				// Both states are placed before any tag is loaded, so each block entity exists
				// when the second loop looks it up.
				for (int i = 0; i < 2; i++) level.m_7731_(both.get(i), states.get(i), 18);
				for (int i = 0; i < 2; i++) {
					BlockEntity restored = level.m_7702_(both.get(i));
					if (restored == null || !level.m_8055_(both.get(i)).equals(states.get(i)))
						throw new IllegalStateException("Cannot restore arcane door at " + both.get(i));
					restored.m_142466_(committedTags.get(i));
					restored.m_6596_();
					level.m_7260_(both.get(i), states.get(i), states.get(i), 2);
				}
			}
		}
		// The halves were cleared without neighbour updates, so notify around each of them now.
		for (BlockPos pos : both) {
			level.m_46672_(pos, TCArcane.ARCANE_DOOR.get());
		}
		// The effect uses the lower half's saved state, because both positions are already
		// cleared.
		level.m_46796_(2001, lower, Block.m_49956_(states.get(0)));
		return InteractionResult.SUCCESS;
	}
}
