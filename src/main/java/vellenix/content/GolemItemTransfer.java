/*
 * Finds the Forge item handler on one face of a block and moves item stacks into or out of it,
 * either for real or as a trial run chosen by the execute flag, which is passed inverted as
 * Forge's simulate argument. Insertion works on a copy of the incoming stack and returns what is
 * left over. Slots that already hold a matching stack are filled before any other slot. When
 * GolemInventoryViews reports a partner position, the two handlers act as one inventory: matching
 * slots in both come before free slots in both. Extraction returns the first stack that the lowest
 * usable slot yields, either unfiltered or only from slots that GolemItemMatching accepts.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/** Forge item transfer helpers for single blocks or double blocks acting as one inventory. */
public class GolemItemTransfer {
    private GolemItemTransfer() { }

    /**
     * Returns null when the position fails either level check, holds no block entity, or exposes
     * no item handler on that face, so every caller has to handle null.
     */
    public static IItemHandler at(ServerLevel level, BlockPos pos, Direction face) {
        if (level.m_151570_(pos) || !level.m_46805_(pos)) return null;
        BlockEntity entity = level.m_7702_(pos);
        return entity == null ? null : entity.getCapability(ForgeCapabilities.ITEM_HANDLER, face).resolve().orElse(null);
    }

    public static ItemStack insert(IItemHandler inventory, ItemStack stack, boolean execute) {
        // A null inventory or an empty stack gives back a copy with nothing inserted, so the
        // caller's stack is not the one returned.
        if (inventory == null || stack.m_41619_()) return stack.m_41777_();
        ItemStack remaining = stack.m_41777_();
        // First pass only tops up matching stacks, second pass fills any slot.
        for (int pass = 0; pass < 2; pass++) {
            for (int slot = 0; slot < inventory.getSlots() && !remaining.m_41619_(); slot++) {
                ItemStack current = inventory.getStackInSlot(slot);
                // On the first pass a slot is used only if it is occupied and agrees with the
                // leftover on both compared properties. For example, 10 items offered where slot 4
                // holds a matching stack go to slot 4 before slot 0 is considered.
                if (pass == 0 && (current.m_41619_() || current.m_41720_() != remaining.m_41720_() || current.m_41773_() != remaining.m_41773_())) continue;
                // Each call hands back what the slot refused, and the next slot works on that. The
                // loop ends early once nothing is left.
                remaining = inventory.insertItem(slot, remaining, !execute);
            }
        }
        return remaining;
    }

    public static ItemStack insert(ServerLevel level, BlockPos pos, Direction face, ItemStack stack, boolean execute) {
        IItemHandler own = GolemInventoryViews.single(level, pos, face);
        BlockPos otherPos = GolemInventoryViews.partner(level, pos);
        // With no partner, the inventory is a single block and takes the plain two-pass insert. A
        // null handler there returns the copy unchanged.
        if (otherPos == null) return insert(own, stack, execute);
        IItemHandler other = GolemInventoryViews.single(level, otherPos, face);
        ItemStack remaining = stack.m_41777_();
        // Matching slots of both halves are topped up before free slots in either half, so the
        // pair fills like one inventory.
        remaining = insertPass(own, remaining, true, execute);
        remaining = insertPass(other, remaining, true, execute);
        remaining = insertPass(own, remaining, false, execute);
        return insertPass(other, remaining, false, execute);
    }

    /**
     * Runs one pass over one handler. When requireMatch is set it uses only occupied slots that
     * agree with the leftover; otherwise it uses any slot. A null handler passes the leftover
     * through.
     */
    private static ItemStack insertPass(IItemHandler inventory, ItemStack remaining, boolean requireMatch, boolean execute) {
        if (inventory == null) return remaining;
        for (int slot = 0; slot < inventory.getSlots() && !remaining.m_41619_(); slot++) {
            ItemStack current = inventory.getStackInSlot(slot);
            if (requireMatch && (current.m_41619_() || current.m_41720_() != remaining.m_41720_() || current.m_41773_() != remaining.m_41773_())) continue;
            remaining = inventory.insertItem(slot, remaining, !execute);
        }
        return remaining;
    }

    /**
     * Tries slots in index order and returns the first non-empty extraction of at most limit
     * items. A null inventory or a limit of zero or less gives f_41583_.
     */
    public static ItemStack first(IItemHandler inventory, int limit, boolean execute) {
        if (inventory == null || limit <= 0) return ItemStack.f_41583_;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack taken = inventory.extractItem(slot, limit, !execute);
            if (!taken.m_41619_()) return taken;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Only slots whose current stack matches the filter under this configuration are drained. A
     * matching slot that yields nothing is passed over rather than ending the search.
     */
    public static ItemStack extract(IItemHandler inventory, ItemStack filter, int limit, GolemConfiguration configuration, boolean execute) {
        if (inventory == null || filter.m_41619_() || limit <= 0) return ItemStack.f_41583_;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (GolemItemMatching.matches(inventory.getStackInSlot(slot), filter, configuration)) {
                ItemStack taken = inventory.extractItem(slot, limit, !execute);
                if (!taken.m_41619_()) return taken;
            }
        }
        return ItemStack.f_41583_;
    }
}
