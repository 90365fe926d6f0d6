/*
 * Fills the golem's empty hands from the home inventory or its double-chest partner. In normal
 * mode canUse calls take(true), so it already extracts, and the goal then lives only while the
 * chest timer runs. In sorting mode canUse only simulates; start does the real take and the goal
 * continues up to 200 ticks while more can be taken or the chest is open. The transport's needed
 * list picks which stacks to pull; without it, normal mode takes the first stack that has a valid
 * target.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class GolemHomeTakeGoal extends Goal {

    private final GolemWorkHost host;
    /**
     * Changes both when the take happens and whether stacks without a transport target may be
     * taken.
     */
    private final boolean sorting;
    private int chestTicks;
    private int ticks;
    private BlockPos opened;

    public GolemHomeTakeGoal(GolemWorkHost host, boolean sorting) {
        this.host = host;
        this.sorting = sorting;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean isInterruptable() { return true; }

    /**
     * take(!sorting) means a non-sorting golem picks items up as part of this check.
     */
    @Override
    public boolean canUse() { return host.carried().isEmpty() && host.nearHomeAndIdle() && host.mob().tickCount % Math.max(1, host.workDelay()) == 0 && take(!sorting); }

    private boolean take(boolean execute) {
        if (!(host.mob().level() instanceof ServerLevel level)) return false;
        BlockPos pos = host.homeInventory();
        // Check the home inventory, then the other half of a double chest
        for (int attempt = 0; attempt < 2 && pos != null; attempt++, pos = GolemInventoryViews.partner(level, pos)) {
            IItemHandler inventory = GolemInventoryViews.single(level, pos, host.homeFacing());
            if (inventory == null) continue;
            List<ItemStack> needed = host.transport().needed();
            if (needed != null) {
                for (ItemStack stack : needed) {
                    // Only normal mode skips stacks the transport cannot deliver; sorting takes
                    // any needed stack.
                    if (!sorting && !host.transport().validTarget(stack)) continue;
                    // The amount is capped by carrySpace, and the configuration controls how
                    // loosely items match.
                    ItemStack result = GolemItemTransfer.extract(inventory, stack, host.carrySpace(), host.configuration(), execute);
                    if (!result.isEmpty()) {
                        if (execute) accept(result, pos);
                        return true;
                    }
                }
            } else if (!sorting) {
                for (int inspected = 0; inspected <= inventory.getSlots(); inspected++) {
                    // Peeks without removing, then takes with first(inventory, true) only if the
                    // transport accepts a target for it.
                    ItemStack candidate = host.transport().first(inventory, false);
                    // An empty inventory ends the whole search, and the partner half is not tried.
                    if (candidate.isEmpty()) return false;
                    if (!host.transport().validTarget(candidate)) continue;
                    ItemStack result = host.transport().first(inventory, true);
                    if (result.isEmpty()) return false;
                    accept(result, pos);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void accept(ItemStack stack, BlockPos pos) {
        host.carried(stack);
        host.openInventory(pos);
        opened = pos;
        // Keeps the goal alive for about 5 ticks so the opened inventory can be closed in stop.
        chestTicks = 5;
    }

    @Override
    public void start() {
        if (sorting) {
            ticks = 200;
            take(true);
        }
    }

    /**
     * Non-sorting mode depends only on the chest timer, because its take already happened in
     * canUse.
     */
    @Override
    public boolean canContinueToUse() { return host.workEnabled() && (sorting ? ticks > 0 && (canUse() || chestTicks > 0) : chestTicks > 0); }

    @Override
    public void tick() {
        chestTicks--;
        // ticks is only set, in start, for sorting mode.
        ticks--;
    }

    @Override
    public void stop() {
        if (opened != null) {
            host.closeInventory(opened);
            opened = null;
        }
    }
}
