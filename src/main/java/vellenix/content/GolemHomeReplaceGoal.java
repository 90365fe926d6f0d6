/*
 * Returns the carried stack to the home inventory when the golem has no use for it. canUse decides
 * this from a transport timeout, from whether the transport can find a target for cores EMPTY, USE
 * and SORTING, or for other cores from whether the item matches any entry of the needed list.
 * start inserts into home or its double-chest partner and opens that inventory for 5 ticks, and
 * stop closes it.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class GolemHomeReplaceGoal extends Goal {

    private final GolemWorkHost host;
    private int chestTicks;
    private BlockPos opened;

    public GolemHomeReplaceGoal(GolemWorkHost host) {
        this.host = host;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean isInterruptable() { return true; }

    @Override
    public boolean canUse() {
        if (host.carried().isEmpty() || !host.nearHomeAndIdle() || host.mob().tickCount % Math.max(1, host.workDelay()) != 0) return false;
        // A timeout alone is enough to put the item back.
        if (host.transport().timedOut(host.carried())) return true;
        GolemCoreType core = host.configuration().core();
        // For these cores an item goes back only when the transport finds no destination for it.
        if (core == GolemCoreType.EMPTY || core == GolemCoreType.USE || core == GolemCoreType.SORTING) {
            return !host.transport().findTarget(host.carried());
        }
        List<ItemStack> needed = host.transport().needed();
        // A null or empty needed list means the golem keeps what it holds.
        if (needed == null || needed.isEmpty()) return false;
        // Matching follows the configured toggles, so a material or wear-tolerant match still
        // counts as needed.
        return needed.stream().noneMatch(stack -> GolemItemMatching.matches(stack, host.carried(), host.configuration()));
    }

    @Override
    public void start() {
        if (!(host.mob().level() instanceof ServerLevel level)) return;
        BlockPos pos = host.homeInventory();
        // Try the home inventory, then the other half of a double chest
        for (int attempt = 0; attempt < 2 && pos != null; attempt++) {
            ItemStack remainder = GolemItemTransfer.insert(level, pos, host.homeFacing(), host.carried(), true);
            if (!ItemStack.matches(remainder, host.carried())) {
                host.carried(remainder);
                host.openInventory(pos);
                opened = pos;
                chestTicks = 5;
                return;
            }
            pos = GolemInventoryViews.partner(level, pos);
        }
    }

    /**
     * The goal stays alive while the put-back still applies, or for the few ticks the inventory is
     * open.
     */
    @Override
    public boolean canContinueToUse() { return host.workEnabled() && (canUse() || chestTicks > 0); }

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
