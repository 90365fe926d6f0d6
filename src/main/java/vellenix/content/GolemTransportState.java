/*
 * Decides which items a golem may carry and whether a destination exists for them, remembering
 * failures. findTarget searches markers and marked inventories according to the core type. Each
 * failure goes through reject, which records a timeout lasting the configured ignore period, and
 * timedOut makes matching items count as blocked until that timeout passes. needed, validTarget
 * and first combine the two checks to pick items.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

import vellenix.config.TCConfig;

/** Per-golem timeouts for failed item targets and item selection for transport. */
public class GolemTransportState
{
    /**
     * until is a wall-clock deadline in milliseconds.
     */
    private record Timeout(ItemStack stack, long until) {}
    private final GolemWorkHost host; private final List<Timeout> timeouts = new ArrayList<>();
    public GolemTransportState(GolemWorkHost host) { this.host = host; }

    public boolean timedOut(ItemStack stack)
    {
        Iterator<Timeout> iterator = timeouts.iterator();
        while (iterator.hasNext())
        {
            Timeout timeout = iterator.next();
            // Only the first matching entry decides; an expired one is removed and the item counts
            // as usable again.
            if (GolemItemMatching.matches(timeout.stack(), stack, false, false, false))
            {
                if (System.currentTimeMillis() < timeout.until()) return true;
                iterator.remove(); return false;
            }
        }
        return false;
    }

    private boolean reject(ItemStack stack)
    {
        // With an ignore period of 5000 ms, an item rejected at time T counts as timed out until T
        // + 5000.
        timeouts.add(new Timeout(stack.m_41777_(), System.currentTimeMillis()
                + TCConfig.SERVER.golemIgnoreMilliseconds()));
        // Returns false, so callers can return reject(stack) as their failing result.
        return false;
    }

    public List<ItemStack> needed()
    {
        GolemCoreType core = host.configuration().core();
        // null means this core does not use the list; an empty filter list also gives null, while
        // a list where no item qualifies gives an empty list.
        if (core == GolemCoreType.EMPTY || core == GolemCoreType.USE)
        {
            List<ItemStack> filters = host.filters().itemsNeeded(host.configuration().upgrades(5) > 0);
            if (filters.isEmpty()) return null;
            return new ArrayList<>(filters.stream().filter(stack -> !timedOut(stack) && findTarget(stack)).toList());
        }
        if (core == GolemCoreType.SORTING)
        {
            // Sorting takes one entry per non-empty slot of the home inventory, so equal stacks in
            // two slots appear twice.
            if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
            IItemHandler inventory = GolemInventoryViews.single(level, host.homeInventory(), host.homeFacing());
            if (inventory == null) return List.of();
            List<ItemStack> distinct = new ArrayList<>();
            for (int i = 0; i < inventory.getSlots(); i++)
                if (!inventory.getStackInSlot(i).m_41619_()) distinct.add(inventory.getStackInSlot(i).m_41777_());
            return new ArrayList<>(distinct.stream().filter(stack -> !timedOut(stack) && findTarget(stack)).toList());
        }
        return null;
    }

    public boolean validTarget(ItemStack stack) { return !timedOut(stack) && findTarget(stack); }

    public boolean findTarget(ItemStack stack)
    {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return false;
        GolemCoreType core = host.configuration().core();
        if (core == GolemCoreType.USE)
        {
            // A target exists when a loaded marker of a matching color, where -1 matches any,
            // passes the block check against toggle(0), and the block beside it on the marker's
            // face is loaded and passes that check as true.
            for (byte color : host.filters().matchingColors(stack, host.configuration()))
                for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_()))
                    if ((color == -1 || marker.color() == color) && level.m_46805_(marker.pos())
                            && level.m_46859_(marker.pos()) == host.configuration().toggle(0))
                    {
                        BlockPos adjacent = marker.pos().m_121945_(marker.face());
                        if (level.m_46805_(adjacent) && level.m_46859_(adjacent)) return true;
                    }
            return reject(stack);
        }
        // Cores other than use, empty and sorting never have a target here.
        if (core != GolemCoreType.EMPTY && core != GolemCoreType.SORTING) return reject(stack);

        // Sorting ignores filter colors and uses -1, which matches markers of any color.
        List<Byte> colors = core == GolemCoreType.SORTING ? List.of((byte)-1) : host.filters().matchingColors(stack, host.configuration());
        double range = host.configuration().range();
        for (byte color : colors)
            for (BlockPos pos : GolemMarkedInventories.withRoom(host, stack, color))
            {
                // The home inventory is skipped, and distance is compared squared; a range of 16
                // allows a squared distance up to 256.
                if (pos.equals(host.homeInventory()) || host.mob().m_20182_().m_82557_(Vec3.m_82512_(pos)) > range * range) continue;
                // Empty needs only an inventory with room, while sorting also needs an extract
                // call on one of the position's marked faces to return a non-empty stack.
                if (core == GolemCoreType.EMPTY) return true;
                for (Direction face : host.markers().faces(pos, level.m_46472_().m_135782_(), (byte)-1))
                    if (!GolemItemTransfer.extract(GolemInventoryViews.single(level, pos, face), stack, stack.m_41613_(), host.configuration(), false).m_41619_())
                        return true;
            }
        // As a fallback for empty, any matching marker at a position with no inventory counts as a
        // target.
        if (core == GolemCoreType.EMPTY)
            for (byte color : colors)
                for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_()))
                    if ((color == -1 || marker.color() == color) && !GolemInventoryViews.exists(level, marker.pos())) return true;
        return reject(stack);
    }

    public ItemStack first(IItemHandler inventory, boolean pulling)
    {
        // With no carry space, nothing is taken.
        if (inventory == null || host.carrySpace() <= 0) return ItemStack.f_41583_;
        for (int i = 0; i < inventory.getSlots(); i++) if (!inventory.getStackInSlot(i).m_41619_() && !timedOut(inventory.getStackInSlot(i)))
        {
            // With pulling false, the extraction is only simulated, so the result shows what would
            // be taken without removing it.
            ItemStack result = inventory.extractItem(i, host.carrySpace(), !pulling);
            if (!result.m_41619_()) return result;
        }
        return ItemStack.f_41583_;
    }
}
