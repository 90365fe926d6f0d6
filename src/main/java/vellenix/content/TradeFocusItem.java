/*
 * Wand focus that stores a one-item copy of a block in the wand's NBT under "picked" and then
 * swaps other blocks for it through BlockSwaps. Casting while sneaking stores the looked-at block,
 * and casting without sneaking or swinging enqueues swaps with the stored copy. In architect mode
 * a cast enqueues every position from blocks with value 0, and otherwise one position with a value
 * that grows with the Enlarge upgrade. eligible limits architect positions to exposed blocks whose
 * state matches the origin's.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class TradeFocusItem extends ArchitectFocusItem {
	@Override public String sortingPrefix() { return "BT"; }
	@Override public String ornamentTexture() { return "focus_trade_orn"; }
	@Override public int color(ItemStack focus) { return 0x857B93; }
	/**
	 * For example, Enlarge level 2 gives 3 + 2 * 2 = 7.
	 */
	@Override public int maximumArea(ItemStack focus) { return 3
			+ upgradeLevel(focus, FocusUpgrade.ENLARGE.id) * 2; }
	@Override public boolean volume() { return false; }
	@Override
	public Map<Aspect, Integer> costs(ItemStack focus) {
		var catalog = TCAspects.catalog();
		// Any Silk Touch level switches to the six-aspect cost; Map.of throws on a duplicate key,
		// so each aspect name appears only once per branch.
		return upgradeLevel(focus, FocusUpgrade.SILK_TOUCH.id) > 0
				? Map.of(catalog.require("aer"), 1, catalog.require("ignis"), 1,
					catalog.require("aqua"), 1, catalog.require("terra"), 6,
					catalog.require("ordo"), 6, catalog.require("perditio"), 6)
				: Map.of(catalog.require("terra"), 5, catalog.require("ordo"), 5,
					catalog.require("perditio"), 5);
	}
	@Override
	public List<FocusUpgrade> upgradesForRank(ItemStack focus, int rank) {
		// Ranks outside 1 to 5 offer no upgrades, Treasure and Architect appear only at rank 3,
		// and Silk Touch appears only at rank 5.
		return switch (rank) {
			case 1, 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE);
			case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE,
					FocusUpgrade.TREASURE, FocusUpgrade.ARCHITECT);
			case 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE,
					FocusUpgrade.SILK_TOUCH);
			default -> List.of();
		};
	}

	public static ItemStack picked(ItemStack wand) {
		// 10 is the NBT compound tag type
		if (wand.m_41782_() && wand.m_41783_().m_128425_("picked", 10)) {
			// The rebuilt stack is returned only when its item is a BlockItem; a missing tag, a
			// tag of another type or a non-block item all give the empty stack.
			var copy = ItemStack.m_41712_(wand.m_41783_().m_128469_("picked"));
			return copy.m_41720_() instanceof BlockItem ? copy : ItemStack.f_41583_;
		}
		return ItemStack.f_41583_;
	}

	/**
	 * Casts its own ray from the eye along the look vector, scaled by block reach and ignoring
	 * fluids, which is why cast discards its hit argument.
	 */
	private static BlockHitResult target(Player player) {
		var eye = player.m_146892_();
		return player.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(
				player.m_20154_().m_82490_(player.getBlockReach())),
				ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
	}

	@Override
	public InteractionResultHolder<ItemStack> cast(ItemStack wand, Level level, Player player,
			InteractionHand hand, BlockHitResult ignored) {
		var hit = target(player);
		// A miss returns m_19098_ before any sneak or swap handling.
		if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(wand);
		if (player.m_6144_()) {
			// Picking runs only when f_46443_ is false and the hit position has no block entity;
			// the clone is cut to count 1, and a clone that is not a BlockItem leaves the old pick
			// in place.
			if (!level.f_46443_ && level.m_7702_(hit.m_82425_()) == null) {
				var state = level.m_8055_(hit.m_82425_());
				var copy = state.getCloneItemStack(hit, level, hit.m_82425_(), player);
				if (copy.m_41720_() instanceof BlockItem) {
					copy.m_41764_(1);
					wand.m_41784_().m_128365_("picked", copy.m_41739_(new CompoundTag()));
				}
			}
		} else if (!picked(wand).m_41619_() && player instanceof ServerPlayer server) {
			// Architect mode gives each position from blocks the value 0; otherwise the single hit
			// position gets 3 plus the Enlarge level of the attached focus, e.g. level 1 gives 4.
			if (architect(wand))
				for (var position : blocks(wand, level, hit.m_82425_(), hit.m_82434_(), player)) {
					BlockSwaps.enqueue(server,
							hand,
							position, picked(wand), 0);
				}
			else {
				BlockSwaps.enqueue(server, hand,
						hit.m_82425_(), picked(wand), 3
								+ upgradeLevel(attached(wand), FocusUpgrade.ENLARGE.id));
			}
		}
		return InteractionResultHolder.m_19092_(wand, level.f_46443_);
	}

	@Override
	public boolean swing(ItemStack wand, LivingEntity entity) {
		// A swing swaps only the looked-at block, with value 0, using the off hand when the
		// off-hand stack is this same wand instance and the main hand otherwise; it returns false
		// in every case.
		if (entity instanceof ServerPlayer player && !picked(wand).m_41619_()) {
			var hit = target(player);
			if (hit.m_6662_() == HitResult.Type.BLOCK)
				BlockSwaps.enqueue(player, player.m_21206_() == wand
						? InteractionHand.OFF_HAND
						: InteractionHand.MAIN_HAND, hit.m_82425_(), picked(wand), 0);
		}
		return false;
	}

	/**
	 * A position qualifies when its state fails m_60795_, equals the origin's state, has a
	 * non-negative m_60800_, is exposed according to BlockSwaps and passes m_7966_ for the player.
	 */
	@Override protected boolean eligible(Level level, BlockPos origin, BlockPos position, Player player) {
		var state = level.m_8055_(position);
		return !state.m_60795_() && state.equals(level.m_8055_(origin))
				&& state.m_60800_(level, position) >= 0.0F
				&& BlockSwaps.exposed(level, position) && level.m_7966_(player, position);
	}
}
