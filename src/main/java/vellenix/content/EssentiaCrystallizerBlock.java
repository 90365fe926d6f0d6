/*
 * Directional block that houses an EssentiaCrystallizerBlockEntity. FACING starts as DOWN and on
 * placement comes from the clicked face through m_122424_. The block entity draws essentia in on
 * the FACING side and pushes crystals out the other way. The ticker runs the block entity's tick
 * on every level the block is in. Block events go on to the block entity, which is how an ejection
 * starts the vent animation.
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

/** Directional block housing a crystallizer that turns one stored aspect into a crystal. */
public class EssentiaCrystallizerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = DirectionProperty.m_156003_("facing");

    public EssentiaCrystallizerBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(0.5F, 3.0F)
                .m_60918_(SoundType.f_56743_).m_60955_());
        // DOWN is only the registered default; m_5573_ replaces it whenever the block is placed
        // with a context.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The FACING value set here decides the block entity's input side, suction and eject
        // direction.
        return m_49966_().m_61124_(FACING, context.m_43719_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EssentiaCrystallizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // m_152132_ gives back a ticker only when the requested type is the crystallizer's own.
        // There is no side check, so tick runs on both sides and splits its work itself.
        return m_152132_(
                type, TCArcane.ESSENTIA_CRYSTALLIZER_ENTITY.get(),
                (world, pos, current, tile) -> tile.tick());
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int value) {
        super.m_8133_(state, level, pos, id, value);
        return level.m_7702_(pos) != null && level.m_7702_(pos).m_7531_(id, value);
    }
}
