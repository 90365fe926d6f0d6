/*
 * Ground navigation that lets path finding route golems through certain doors and fence gates.
 * usable accepts a block state only when it has tag f_13103_ and is a DoorBlock, or has tag
 * f_13055_ and is a FenceGateBlock. The evaluator built in m_5532_ reports those blocks as open or
 * closed door nodes, depending on their f_61446_ property. All other blocks go to the default
 * WalkNodeEvaluator.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class GolemDoorNavigation extends GroundPathNavigation {
    public GolemDoorNavigation(Mob mob, Level level) {
        super(mob, level);
        m_26477_(true);
        m_148214_(true);
        m_7008_(true);
    }

    public static boolean usable(BlockState state) {
        Block block = state.m_60734_();
        // Because && binds tighter than ||, each tag is paired only with its own block class.
        return state.m_204336_(BlockTags.f_13103_) && block instanceof DoorBlock
                || state.m_204336_(BlockTags.f_13055_) && block instanceof FenceGateBlock;
    }

    @Override
    protected PathFinder m_5532_(int range) {
        // Usable doors and gates are reported as door nodes depending on their open state
        f_26508_ = new WalkNodeEvaluator() {
            @Override
            public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
                BlockState state = level.m_8055_(new BlockPos(x, y, z));
                if (GolemDoorNavigation.usable(state)) {
                    // A true f_61446_ yields DOOR_OPEN and anything else yields DOOR_WOOD_CLOSED,
                    // whatever the block's material.
                    return state.m_61143_(BlockStateProperties.f_61446_) ? BlockPathTypes.DOOR_OPEN : BlockPathTypes.DOOR_WOOD_CLOSED;
                }
                return super.m_8086_(level, x, y, z);
            }
        };
        return new PathFinder(f_26508_, range);
    }
}
