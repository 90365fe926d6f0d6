/*
 * Defines a directional block with a FACING property, defaulting to DOWN, whose work is done by
 * FluxScrubberBlockEntity. Placement sets FACING from the placement context. The ticker runs the
 * entity's tick on both sides and leaves it to the entity to return early on the client.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class FluxScrubberBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = DirectionProperty.m_156003_("facing");

    public FluxScrubberBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 25).m_60918_(SoundType.f_56742_).m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_43719_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Drawing is left to the block entity's animated renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FluxScrubberBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker given to m_152132_ ignores world, pos and state and only calls tick on the
        // scrubber entity.
        return m_152132_(type, TCArcane.FLUX_SCRUBBER_ENTITY.get(), (world, pos, current, tile) -> tile.tick());
    }
}
