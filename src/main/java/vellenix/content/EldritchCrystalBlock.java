/*
 * Crystal block that must be placed against a sturdy face, stores the side it points to in FACING,
 * and is drawn through its block entity. Placement is refused unless the block clicked against is
 * sturdy on that face. On the server it destroys itself, with drops, once the block behind it
 * becomes empty. It gives light level 7 and uses the crystal sound for every block sound.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraftforge.common.util.ForgeSoundType;

public class EldritchCrystalBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public EldritchCrystalBlock() {
        super(
                Properties.m_284310_()
                .m_60913_(0.7f, 1)
                .m_60918_(new ForgeSoundType(1, 1,
                        TCSounds.CRYSTAL, TCSounds.CRYSTAL, TCSounds.CRYSTAL,
                        TCSounds.CRYSTAL, TCSounds.CRYSTAL))
                .m_60955_()
                .m_60953_(state -> 7)
        );
        // The default state points UP and is used wherever a state is built without placement.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        Direction dir = pContext.m_43719_();
        // The support is the block on the opposite side of the clicked face, which is the block
        // that was clicked.
        BlockPos pos = pContext.m_8083_().m_121945_(dir.m_122424_());
        // Returning null cancels the placement.
        if (!pContext.m_43725_().m_8055_(pos).
                m_60783_(pContext.m_43725_(), pos, dir)) return null;
        return this.m_49966_().m_61124_(FACING, dir);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EldritchCrystalBlockEntity(pos, state);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        if (!level.f_46443_) {
            if (level.m_46859_(pos.m_121945_(state.m_61143_(FACING).m_122424_()))) {
                level.m_46961_(pos, true);
            }
        }
    }
}
