/*
 * Defines the lamp block shared by the light, growth and fertility kinds, with each instance fixed
 * to one Kind. Placement points FACING at the clicked block, and that side is both the support
 * checked on neighbour updates and the side the lamp's fuel taps for essentia. ACTIVE is written
 * by ArcaneLampBlockEntity and feeds the light-level function. The ticker exists only on the
 * server and hands each tick to ArcaneLampBlockEntity.tick, and removing a light lamp clears the
 * light blocks it spread.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One arcane lamp block type for all three kinds. LIGHT emits 15 with no fuel tap; GROWTH and FERTILITY tap
 * essentia for fuel.
 */
public class ArcaneLampBlock extends BaseEntityBlock {
    public enum Kind {
        LIGHT, GROWTH, FERTILITY
    }

    /**
     * Points from the lamp into the block it was placed against; the default state uses DOWN.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    // True while the lamp has fuel (non-light kinds), so the model can show the lit variant.
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /**
     * Fixed per registered block; the block entity reads it back through kind() to pick its
     * behaviour and fuel mode.
     */
    private final Kind kind;

    public ArcaneLampBlock(Kind kind) {
        // The light function runs per state: light lamps give 15, growth or fertility lamps give
        // 15 while ACTIVE is true and 8 otherwise.
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 10.2F).m_60918_(SoundType.f_56743_).m_60955_()
                .m_60953_(state -> kind == Kind.LIGHT || state.m_61143_(ACTIVE) ? 15 : 8));
        this.kind = kind;
        // ACTIVE defaults to true only for LIGHT, so other kinds start at light level 8 until fuel
        // sets ACTIVE.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN).m_61124_(ACTIVE, kind == Kind.LIGHT));
    }

    public Kind kind() {
        return kind;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is the opposite of the clicked face, so it points back into the clicked block:
        // placing on top of a block (clicked face UP) gives FACING DOWN.
        return m_49966_().m_61124_(FACING, context.m_43719_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An 8 by 12 by 8 pixel box, centred horizontally and running from 2 to 14 pixels high.
        return m_49796_(4, 2, 4, 12, 14, 12);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ArcaneLampBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; on the server the helper returns the ticker only when the
        // requested type is the lamp's block entity type.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.ARCANE_LAMP_ENTITY.get(),
                (tickLevel, pos, blockState, entity) -> ArcaneLampBlockEntity.tick(tickLevel, pos, blockState, entity));
    }

    // break the lamp when the block it faces becomes air (fertility lamps excepted)
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moving) {
        // Only the block at pos plus FACING is checked, so changes on other sides never break the
        // lamp; the true flag makes the broken lamp drop.
        if (!level.f_46443_ && kind != Kind.FERTILITY && level.m_46859_(pos.m_121945_(state.m_61143_(FACING)))) {
            level.m_46961_(pos, true);
        }
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, moving);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The newState check skips replacements by the same block, such as an ACTIVE flip, so
        // lights go only when the lamp itself goes; the block entity is fetched before super runs,
        // because super is where it is removed.
        if (!level.f_46443_ && !newState.m_60713_(this) && kind == Kind.LIGHT && level.m_7702_(pos) instanceof ArcaneLampBlockEntity lamp) {
            lamp.removeLights();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
