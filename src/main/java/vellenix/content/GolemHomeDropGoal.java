/*
 * Throws the carried stack toward the home position when that position is loaded but holds no
 * inventory. canUse needs a carried stack, a mob near home and idle, and no inventory there. start
 * spawns the item once and clears the hands only if the spawn succeeds. canContinueToUse re-runs
 * canUse, so the goal ends as soon as the hands are empty or the 200-tick budget runs out.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GolemHomeDropGoal extends Goal {

    private final GolemWorkHost host;
    private int ticks;

    public GolemHomeDropGoal(GolemWorkHost host) {
        this.host = host;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean isInterruptable() { return true; }

    @Override
    public boolean canUse() {
        if (!(host.mob().level() instanceof ServerLevel level) || host.carried().isEmpty() || !host.nearHomeAndIdle()) return false;
        BlockPos pos = host.homeInventory();
        // A loaded position with no inventory is the only case for dropping; an unloaded one is
        // left alone.
        return level.isLoaded(pos) && !GolemInventoryViews.exists(level, pos);
    }

    @Override
    public boolean canContinueToUse() { return ticks > 0 && canUse(); }

    @Override
    public void tick() { ticks--; }

    @Override
    public void start() {
        if (!(host.mob().level() instanceof ServerLevel level) || host.carried().isEmpty()) return;
        ticks = 200;
        PathfinderMob mob = host.mob();
        BlockPos home = host.homeInventory();
        // Spawned at the mob's mid-height from a copy of the carried stack.
        ItemEntity drop = new ItemEntity(level, mob.getX(), mob.getY() + mob.getBbHeight() / 2.0F, mob.getZ(), host.carried().copy());
        // Velocity is the offset to home divided by 3, so farther throws go faster;
        // 0.1 adds a small upward lift.
        drop.setDeltaMovement((home.getX() + 0.5D - mob.getX()) / 3.0D, 0.1D + (home.getY() + 0.5D - (mob.getY() + mob.getBbHeight() / 2.0F)) / 3.0D, (home.getZ() + 0.5D - mob.getZ()) / 3.0D);
        // Nothing can pick the item up during its first 10 ticks.
        drop.setPickUpDelay(10);
        // If the world rejects the entity, the golem keeps its stack and canUse can fire again.
        if (level.addFreshEntity(drop)) {
            host.carried(ItemStack.EMPTY);
            host.action();
        }
    }
}
