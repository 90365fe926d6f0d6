/*
 * A facing block that can only be placed against a thaumatorium. On the server it breaks itself
 * when the position it faces becomes empty. Its state holds only the facing, which defaults to
 * DOWN.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MnemonicMatrixBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public MnemonicMatrixBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 17).m_60918_(SoundType.f_56743_).m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
    // Only placeable against a thaumatorium, facing towards it.
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        // The facing points back into the clicked block. Clicking the top of a thaumatorium gives
        // UP, whose opposite is DOWN, so the support position one below the new block is that
        // thaumatorium.
        Direction facing = context.m_43719_().m_122424_();
        BlockPos support = context.m_8083_().m_121945_(facing);
        // Returning null refuses the placement when the support is anything else.
        return context.m_43725_().m_8055_(support).m_60713_(TCArcane.THAUMATORIUM.get())
                ? m_49966_().m_61124_(FACING, facing) : null;
    }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is a cube inset 3 pixels on every side, spanning 3 to 13 of 16 on each axis.
        return m_49796_(3, 3, 3, 13, 13, 13);
    }
    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        // This runs on every neighbour change but acts only on the server, and only when the faced
        // position is empty. It then breaks the block, passing true.
        if (!level.f_46443_ && level.m_46859_(pos.m_121945_(state.m_61143_(FACING)))) level.m_46961_(pos, true);
    }
}
