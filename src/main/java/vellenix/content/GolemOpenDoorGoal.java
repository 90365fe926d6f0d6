/*
 * Opens a door or fence gate standing in a working golem's path, then closes it again after twenty
 * ticks. m_8036_ needs enabled work, the f_19862_ flag, ground navigation and an unfinished path,
 * then scans upcoming nodes for a usable block and stores it in target. m_8056_ opens target and
 * sets remaining to 20, m_8037_ counts it down, and m_8041_ closes that same target.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class GolemOpenDoorGoal extends Goal {
    private final GolemWorkHost host;
    private BlockPos target;
    private int remaining;

    public GolemOpenDoorGoal(GolemWorkHost host) {
        this.host = host;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    private boolean usable(BlockPos pos) {
        BlockState state = host.mob().m_9236_().m_8055_(pos);
        return GolemDoorNavigation.usable(state);
    }

    @Override
    public boolean m_8036_() {
        if (!host.workEnabled()
                || !host.mob().f_19862_
                || !(host.mob().m_21573_() instanceof GroundPathNavigation nav)) {
            return false;
        }
        Path path = nav.m_26570_();
        if (path == null || path.m_77392_() || !nav.m_26492_()) {
            return false;
        }
        // Scans from the first node up to two past m_77399_, capped at the node count. Distance
        // uses the golem's own height, so only horizontal offset counts; 2.25 is 1.5 squared.
        for (int i = 0; i < Math.min(path.m_77399_() + 2, path.m_77398_()); i++) {
            Node node = path.m_77375_(i);
            BlockPos pos = new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_);
            if (host.mob().m_20275_(node.f_77271_, host.mob().m_20186_(), node.f_77273_) <= 2.25
                    && usable(pos)) {
                target = pos;
                return true;
            }
        }
        // No node qualified, so the block at the golem's own position is tried.
        target = host.mob().m_20183_();
        return usable(target);
    }

    /**
     * Doors in the tag use the door block's own method. Gates change only when their f_53341_
     * value differs from opening, so repeat calls replay no sound. A gate whose f_54117_ is
     * opposite the golem's facing is first turned to that facing.
     */
    private void open(boolean opening) {
        Level level = host.mob().m_9236_();
        BlockState state = level.m_8055_(target);
        if (state.m_204336_(BlockTags.f_13103_) && state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(host.mob(), level, state, target, opening);
        } else if (state.m_204336_(BlockTags.f_13055_)
                && state.m_60734_() instanceof FenceGateBlock
                && state.m_61143_(FenceGateBlock.f_53341_) != opening) {
            if (opening) {
                Direction facing = Direction.m_122364_(host.mob().m_146908_());
                if (state.m_61143_(FenceGateBlock.f_54117_) == facing.m_122424_()) {
                    state = state.m_61124_(FenceGateBlock.f_54117_, facing);
                }
            }
            level.m_7731_(target, state.m_61124_(FenceGateBlock.f_53341_, opening), 3);
            // Pitch is random in the range 0.9 to 1.0.
            level.m_5594_(null, target, opening ? SoundEvents.f_11873_ : SoundEvents.f_11872_,
                    SoundSource.BLOCKS, 1F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        }
    }

    @Override
    public void m_8056_() {
        remaining = 20;
        open(true);
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && remaining > 0;
    }

    @Override
    public void m_8037_() {
        remaining--;
    }

    @Override
    public void m_8041_() {
        // target stays null only if m_8036_ never ran; open re-reads the block state, so a block
        // that changed meanwhile is left alone.
        if (target != null) {
            open(false);
        }
    }
}
