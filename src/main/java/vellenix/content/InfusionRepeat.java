/*
 * Remembers which pedestal held which single item for an infusion, plus the recipe id and center
 * item, and later rebuilds that layout from a player's inventory. capture records a layout, and
 * place and canPlace share prepare. prepare checks the matrix, distance, permissions, empty
 * pedestals and the recipe's research gate, then draws every item from a copy of the inventory
 * with take and deposit. Only place writes the copy back and fills the pedestals, while save and
 * load move the record through NBT.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.research.KnowledgeSavedData;

/** Remembers an infusion's pedestal layout and transactionally refills the pedestals and center from a player's inventory. */
public class InfusionRepeat {
	private final ResourceLocation recipe;
	private final ItemStack center;
	private final List<Entry> entries;

	public record Entry(BlockPos pos, ItemStack stack) {}

	/**
	 * Stacks are copied and positions made immutable, so later changes to the caller's stacks or
	 * mutable positions do not alter the record.
	 */
	public InfusionRepeat(ResourceLocation recipe, ItemStack center, List<Entry> entries) {
		this.recipe = recipe;
		this.center = center.m_41777_();
		this.entries = entries.stream()
				.map(e -> new Entry(e.pos().m_7949_(), e.stack().m_41777_()))
				.toList();
	}

	/**
	 * Empty pedestals are skipped, and each remaining one contributes one item, copied with count
	 * 1.
	 */
	public static InfusionRepeat capture(InfusionRecipe recipe, ItemStack center,
			List<ArcanePedestalBlockEntity> pedestals) {
		return new InfusionRepeat(recipe.m_6423_(), center, pedestals.stream()
				.filter(p -> !p.m_7983_())
				.map(p -> new Entry(p.m_58899_(), p.m_8020_(0).m_255036_(1))).toList());
	}

	public boolean place(InfusionMatrixBlockEntity matrix, ServerPlayer player) {
		return prepare(matrix, player, true);
	}

	public boolean canPlace(InfusionMatrixBlockEntity matrix, ServerPlayer player) {
		return prepare(matrix, player, false);
	}

	private boolean prepare(InfusionMatrixBlockEntity matrix, ServerPlayer player,
			boolean commit) {
		var level = matrix.m_58904_();
		var origin = matrix.m_58899_();
		// Fails when the matrix has no level or a different one from the player, is already
		// crafting, or stands in an invalid spot. It also fails when the player's squared distance
		// to the matrix block center exceeds 64, meaning more than 8 blocks.
		if (level == null || level != player.m_9236_() || matrix.crafting()
				|| !matrix.validLocation() || player.m_20238_(origin.m_252807_()) > 64.0) return false;
		var current = InfusionLayout.scan(level, origin).pedestals();
		// Every pedestal of the current layout must be empty, so no existing item is overwritten.
		for (var pos : current) {
			if (!(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal
					&& pedestal.m_7983_())) return false;
		}

		var targets = new ArrayList<ArcanePedestalBlockEntity>();
		// Each remembered position must still belong to the layout, allow the player to build, and
		// hold a pedestal. targets stays index-aligned with entries for the commit loop.
		for (var entry : entries) {
			if (!current.contains(entry.pos()) || !permitted(player, entry.pos())
					|| !(level.m_7702_(entry.pos()) instanceof ArcanePedestalBlockEntity pedestal))
				return false;
			targets.add(pedestal);
		}
		// The pedestal two blocks below the matrix holds the center item.
		if (!permitted(player, origin) || !permitted(player, origin.m_6625_(2))
				|| !(level.m_7702_(origin.m_6625_(2)) instanceof ArcanePedestalBlockEntity middle))
			return false;

		var found = level.m_7465_().m_44043_(recipe)
				.filter(InfusionRecipe.class::isInstance)
				.map(InfusionRecipe.class::cast);
		// Placement fails if the remembered id no longer resolves to an infusion recipe.
		if (found.isEmpty()) return false;
		var knowledge = KnowledgeSavedData.get(player.f_8924_)
				.snapshot(player.m_20148_());
		var contents = entries.stream().map(e -> e.stack().m_41777_()).toList();
		// Tests a candidate center against the remembered components, with research markers taken
		// from the player's knowledge snapshot. Without a snapshot, every marker counts as
		// unknown.
		var valid = (Predicate<ItemStack>) stack -> found.get().m_5818_(new InfusionRecipe.Input(
						stack, contents, key -> knowledge.map(k -> k.researchMarkers()
								.contains(key)).orElse(false)), level);
		// Work on a copy of the inventory so nothing changes unless every item is available.
		var inventory = player.m_150109_().f_35974_.stream()
				.map(ItemStack::m_41777_)
				.collect(Collectors.toCollection(ArrayList::new));
		var nextCenter = middle.m_8020_(0).m_41777_();
		// If the middle pedestal already holds a center that satisfies the recipe, it is kept.
		// Otherwise the remembered center must be valid, is taken from the inventory, and the old
		// center item goes back into it.
		if (nextCenter.m_41619_() || !valid.test(nextCenter)) {
			if (!valid.test(center)) return false;
			// Taking before depositing lets a full inventory still swap when the taken center frees
			// a slot for the old one.
			if (!take(inventory, center)) return false;
			if (!deposit(inventory, nextCenter)) return false;
			nextCenter = center.m_41777_();
		}
		for (var entry : entries) {
			if (!take(inventory, entry.stack())) return false;
		}
		// A dry run stops here, after every item was found in the copy, with nothing changed in
		// the world.
		if (!commit) return true;

		// The copy has the same slot count as the main inventory, so it replaces it slot by slot.
		for (var i = 0; i < inventory.size(); i++)
			player.m_150109_().f_35974_.set(i, inventory.get(i));
		middle.setFromInfusion(nextCenter);
		for (var i = 0; i < entries.size(); i++)
			targets.get(i).setFromInfusion(entries.get(i).stack());
		// Marks the inventory changed and broadcasts the player's menu so the client sees the new
		// contents.
		player.m_150109_().m_6596_();
		player.f_36095_.m_38946_();
		matrix.changed();
		return true;
	}

	private static boolean permitted(ServerPlayer player, BlockPos pos) {
		return player.m_9236_().m_7966_(player, pos)
				&& player.m_36204_(pos, Direction.UP, ItemStack.f_41583_);
	}

	/**
	 * Removes the desired count from matching stacks in slot order, possibly across several, so
	 * wanting 5 with matching stacks of 3 and 4 takes 3 then 2. On failure the list is left partly
	 * drained, which is why prepare passes a copy.
	 */
	public static boolean take(List<ItemStack> inventory, ItemStack desired) {
		var left = desired.m_41613_();
		for (var stack : inventory) {
			if (ItemStack.m_150942_(stack, desired)) {
				var count = Math.min(left, stack.m_41613_());
				stack.m_41774_(count);
				left -= count;
				if (left == 0) return true;
			}
		}
		return left == 0;
	}

	/**
	 * First tops up matching stacks to their maximum, then fills empty slots with at most a full
	 * stack each. Offering 20 of an item that stacks to 16, with a matching stack of 10, adds 6
	 * there and places 14 in an empty slot. Returns false when items remain.
	 */
	public static boolean deposit(List<ItemStack> inventory, ItemStack offered) {
		var left = offered.m_41613_();
		if (offered.m_41619_()) return true;
		for (var stack : inventory) {
			if (ItemStack.m_150942_(stack, offered)) {
				var count = Math.min(left,
						Math.max(0, stack.m_41741_() - stack.m_41613_()));
				stack.m_41769_(count);
				left -= count;
				if (left == 0) return true;
			}
		}
		for (var i = 0; i < inventory.size(); i++) {
			if (!inventory.get(i).m_41619_()) continue;
			var count = Math.min(left, offered.m_41741_());
			inventory.set(i, offered.m_255036_(count));
			left -= count;
			if (left == 0) return true;
		}
		return false;
	}

	public CompoundTag save() {
		var tag = new CompoundTag();
		tag.m_128359_("Recipe", recipe.toString());
		tag.m_128365_("Center", center.m_41739_(new CompoundTag()));
		var list = new ListTag();
		for (var entry : entries) {
			var row = new CompoundTag();
			// Each position is stored packed into one long.
			row.m_128356_("Pos", entry.pos().m_121878_());
			row.m_128365_("Item", entry.stack().m_41739_(new CompoundTag()));
			list.add(row);
		}
		tag.m_128365_("Entries", list);
		return tag;
	}

	/**
	 * Returns null rather than a record when the id is unparseable, the center is empty, or there
	 * are no rows or more than 128. It also returns null when a row has an empty item, a count
	 * other than 1, a repeated position, or a squared distance above 300 from the matrix, about 17
	 * blocks.
	 */
	public static InfusionRepeat load(CompoundTag tag, BlockPos matrix) {
		var id = ResourceLocation.m_135820_(tag.m_128461_("Recipe"));
		var center = ItemStack.m_41712_(tag.m_128469_("Center"));
		// 10 is the compound tag type id
		var rows = tag.m_128437_("Entries", 10);
		if (id == null || center.m_41619_() || rows.isEmpty() || rows.size() > 128) return null;
		var entries = new ArrayList<Entry>();
		var unique = new HashSet<BlockPos>();
		for (var row : rows) {
			var value = (CompoundTag) row;
			var pos = BlockPos.m_122022_(value.m_128454_("Pos"));
			var stack = ItemStack.m_41712_(value.m_128469_("Item"));
			if (stack.m_41619_() || stack.m_41613_() != 1 || !unique.add(pos)
					|| pos.m_123331_(matrix) > 300.0) return null;
			entries.add(new Entry(pos, stack));
		}
		return new InfusionRepeat(id, center, entries);
	}
}
