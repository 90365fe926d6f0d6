/*
 * Sends the mob to mature crops around its home, breaks each one over a timed delay and then
 * harvests it. canUse builds a shuffled grid of columns around home once, uses up one column per
 * check and scans seven heights in it for a mature crop. start paths toward that block. tick plays
 * break effects until the delay runs out, calls GolemCropHarvest.harvest and can chain straight to
 * a nearby mature crop. The fields target, expected and delay are shared between these methods,
 * and stop resets delay so the next canUse is allowed.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GolemHarvestGoal extends Goal {

    private final GolemWorkHost host;
    private final int radius;
    private final ArrayList<BlockPos> columns = new ArrayList<>();
    private BlockPos target;
    /**
     * Block state captured when the target is chosen; canContinueToUse ends the goal once the
     * block no longer equals it.
     */
    private BlockState expected;
    private int ticks;
    /**
     * -1 means breaking has not begun; canUse refuses to pick a new target while this is 0 or
     * more.
     */
    private int delay = -1;
    private int maxDelay = 1;
    private int step = 1;

    public GolemHarvestGoal(GolemWorkHost host) {
        this.host = host;
        // Grid half-width is a quarter of the configured range, rounded up: range 10 gives 2.5, so
        // 3, which makes a 7 by 7 grid of 49 columns.
        radius = (int)Math.ceil(host.configuration().range() / 4.0F);
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean isInterruptable() { return true; }

    private void select(BlockPos pos) {
        target = pos;
        expected = host.mob().level().getBlockState(pos);
    }

    @Override
    public boolean canUse() {
        if (!host.workEnabled() || !(host.mob().level() instanceof ServerLevel level)) return false;
        if (delay >= 0 || host.mob().tickCount % Math.max(1, host.workDelay()) != 0 || !host.mob().getNavigation().isDone()) return false;
        BlockPos home = host.home();
        if (columns.isEmpty()) {
            for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++)
                    columns.add(new BlockPos(home.getX() + x, 0, home.getZ() + z));
            // Shuffle the columns so they are visited in random order
            for (int i = columns.size(); i > 1; i--) {
                int j = host.mob().getRandom().nextInt(i);
                BlockPos temp = columns.set(i - 1, columns.get(j));
                columns.set(j, temp);
            }
        }
        // Each check uses up one column, and the list is refilled only when empty, so every column
        // is tried once per pass.
        BlockPos column = columns.remove(0);
        // Scans from three below to three above home's height, and the lowest mature crop wins.
        for (int y = home.getY() - 3; y <= home.getY() + 3; y++) {
            BlockPos pos = new BlockPos(column.getX(), y, column.getZ());
            if (GolemCropHarvest.mature(level, pos)) {
                select(pos);
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // Budget of 200 ticks, counted down inside canContinueToUse.
        ticks = 200;
        host.mob().getNavigation().moveTo(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D, host.navigationSpeed());
    }

    @Override
    public boolean canContinueToUse() {
        // ticks is decremented only when the earlier tests pass. The goal continues while breaking
        // is under way (delay above 0) or the mob is still walking.
        return host.workEnabled() && target != null && host.mob().level().getBlockState(target).equals(expected) && ticks-- > 0 && (delay > 0 || !host.mob().getNavigation().isDone());
    }

    @Override
    public void tick() {
        if (!(host.mob().level() instanceof ServerLevel level)) return;
        host.mob().getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D, 30.0F, 30.0F);
        // Nothing happens until the mob is within 2 blocks of the crop's centre (squared distance
        // 4).
        if (host.mob().position().distanceToSqr(Vec3.atCenterOf(target)) > 4.0D) return;

        if (delay < 0) {
            // Break time is (20 - 2 × strength) × destroy speed, with a floor of 10 ticks.
            // Strength 3 and destroy speed 1.5 give 14 × 1.5 = 21.
            delay = maxDelay = (int)Math.max(10.0F, (20.0F - host.configuration().strength() * 2.0F) * expected.getDestroySpeed(level, target));
            // The floor of 10 makes the rounded divisor at least 2, so step is never zero. For 21:
            // 21 / round(3.5) = 21 / 4 = 5 ticks between effects.
            step = delay / Math.round(delay / 6.0F);
        }
        // delay stays at 0 after a harvest that finds no follow-up crop, so later ticks do nothing
        // until stop.
        if (delay <= 0) return;
        if (--delay > 0 && delay % step == 0 && host.mob().getNavigation().isDone()) {
            host.action();
            SoundType sound = expected.getSoundType(level, target, host.mob());
            level.playSound(null, target, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 0.7F) / 8.0F, sound.getPitch() * 0.5F);
            // Crack stage 0–9 tracks elapsed time. With max 21 and 15 left: 9 × (1 − 15/21) ≈
            // 2.57, which becomes stage 2.
            level.destroyBlockProgress(host.mob().getId(), target, (int)(9.0F * (1.0F - (float)delay / maxDelay)));
        }
        if (delay != 0) return;
        // Fresh budget for a chained crop.
        ticks = 200;
        GolemCropHarvest.harvest(host, target, expected);
        // Continue with a nearby mature crop inside the work area, if any
        BlockPos home = host.home();
        // Looks in a 5×5×3 box around the harvested block, but only at positions within radius of
        // home on every axis.
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++)
                for (int y = -1; y <= 1; y++) {
                    BlockPos pos = target.offset(x, y, z);
                    if (Math.abs(home.getX() - pos.getX()) <= radius && Math.abs(home.getY() - pos.getY()) <= radius && Math.abs(home.getZ() - pos.getZ()) <= radius && GolemCropHarvest.mature(level, pos)) {
                        // Reset so the next tick recomputes the break time for the new block.
                        delay = -1;
                        select(pos);
                        start();
                        return;
                    }
                }
    }

    @Override
    public void stop() {
        // Stage -1 removes the crack overlay left by this mob's id.
        if (target != null) host.mob().level().destroyBlockProgress(host.mob().getId(), target, -1);
        delay = -1;
    }
}
