package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Temporary passage standing in for a solid block. It has no shape, cannot be broken and drops
 * nothing; its block entity restores the original block when time runs out.
 */
public class PortableHoleBlock extends BaseEntityBlock {
    public PortableHoleBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0F, Float.MAX_VALUE)
                .m_60910_()
                .m_60955_()
                .m_222994_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Only the block entity renderer draws the tunnel faces.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty outline shape gives the hole nothing to target or highlight.
        return Shapes.m_83040_();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PortableHoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server; clients never count down, and they see the original return
        // through the block update.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.PORTABLE_HOLE_ENTITY.get(),
                (tickLevel, pos, tickState, hole) -> hole.tick());
    }
}
