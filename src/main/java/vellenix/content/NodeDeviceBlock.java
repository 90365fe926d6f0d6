/*
 * Block shared by the node stabilizer and the node converter. The constructor flag picks which
 * block entity it creates and which ticker it returns. Only the converter reacts to neighbour
 * changes, by asking its block entity to check its status again.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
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

/**
 * Node stabilizer (both tiers) or node converter. The stabilizer sits under a node, the converter
 * above it; the converter re-checks its status whenever a neighbour changes.
 */
public class NodeDeviceBlock extends BaseEntityBlock {
    private final boolean converter;

    public NodeDeviceBlock(boolean converter) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0f, 10.2f).m_60999_().m_60918_(SoundType.f_56742_).m_60955_());
        this.converter = converter;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // There is no baked model; the block entity renderer draws the block.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return converter ? new NodeConverterBlockEntity(pos, state) : new NodeStabilizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only when the requested type matches this variant's entity type,
        // and null otherwise. There is no side check, so the entity ticks on both client and
        // server.
        return converter
                ? m_152132_(type, TCArcane.NODE_CONVERTER_ENTITY.get(), (tickLevel, pos, tickState, entity) -> entity.tick())
                : m_152132_(type, TCArcane.NODE_STABILIZER_ENTITY.get(), (tickLevel, pos, tickState, entity) -> entity.tick());
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // The block entity is looked up on each call; if it is missing or of another type, nothing
        // happens.
        if (converter && level.m_7702_(pos) instanceof NodeConverterBlockEntity device) device.checkStatus();
    }
}
