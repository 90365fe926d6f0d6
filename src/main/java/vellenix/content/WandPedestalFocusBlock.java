/*
 * Sits above a wand pedestal, where its presence enables compound draining; it outlines as a low
 * slab, collides as a full cube and passes right-clicks to the pedestal.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WandPedestalFocusBlock extends Block {
    public WandPedestalFocusBlock() {
        // Hardness 3, blast resistance 15, needs the correct tool to drop, and no occlusion since
        // the outline is smaller than a cube.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3F, 15).m_60999_().m_60955_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // In sixteenths: 14 wide, 7 high, inset one pixel on each side.
        return m_49796_(1, 0, 1, 15, 7, 15);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // The pedestal below handles the click, so using either block acts the same.
        return WandPedestalBlock.interact(level, pos.m_7495_(), player, hand);
    }

}
