/*
 * Stores the carried stack into the home inventory, or into the other half of a double chest.
 * canUse only simulates the insert, and a remainder different from the carried stack means some of
 * it fits. start performs the real insert, keeps the remainder as the carried stack and opens the
 * inventory it used. chestTicks keeps the goal alive a few ticks longer, and stop closes that
 * inventory.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class GolemHomePlaceGoal extends Goal {

    private final GolemWorkHost host;
    private int chestTicks;
    private BlockPos opened;

    public GolemHomePlaceGoal(GolemWorkHost host) {
        this.host = host;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean isInterruptable() { return true; }

    @Override
    public boolean canUse() {
        if (!(host.mob().level() instanceof ServerLevel level) || host.carried().isEmpty() || !host.nearHomeAndIdle() ||
                host.mob().tickCount % Math.max(1, host.workDelay()) != 0) return false;
        BlockPos pos = host.homeInventory();
        // The home block is tested first; the partner half is tried only when home accepts
        // nothing.
        if (!ItemStack.matches(GolemItemTransfer.insert(level, pos, host.homeFacing(), host.carried(), false), host.carried())) return true;
        BlockPos partner = GolemInventoryViews.partner(level, pos);
        return partner != null && !ItemStack.matches(GolemItemTransfer.insert(level, partner, host.homeFacing(), host.carried(), false), host.carried());
    }

    /**
     * chestTicks holds the goal open for about 5 ticks after inserting, even when nothing more can
     * be stored.
     */
    @Override
    public boolean canContinueToUse() { return host.workEnabled() && (canUse() || chestTicks > 0); }

    @Override
    public void start() {
        if (!(host.mob().level() instanceof ServerLevel level) || host.carried().isEmpty()) return;
        BlockPos pos = host.homeInventory();
        // Real insert this time, using the same order as canUse.
        ItemStack remainder = GolemItemTransfer.insert(level, pos, host.homeFacing(), host.carried(), true);
        if (ItemStack.matches(remainder, host.carried())) {
            pos = GolemInventoryViews.partner(level, pos);
            // With no partner nothing is opened and opened stays null, so stop has nothing to
            // close.
            if (pos == null) return;
            remainder = GolemItemTransfer.insert(level, pos, host.homeFacing(), host.carried(), true);
        }
        if (!ItemStack.matches(remainder, host.carried())) {
            host.carried(remainder);
            host.openInventory(pos);
            // An immutable copy makes sure stop closes exactly the position that was opened.
            opened = pos.immutable();
            chestTicks = 5;
        }
    }

    @Override
    public void tick() { chestTicks--; }

    @Override
    public void stop() {
        if (opened != null) {
            host.closeInventory(opened);
            opened = null;
        }
    }
}
