/*
 * Makes a directional crystal block for one ShardType, backed by a block entity and drawn with an
 * animated entity-style render shape. The constructor's default state faces UP, while placement
 * takes FACING from the placement context. A state is kept only if m_60710_ passes at its
 * position, and m_7898_ decides this by checking the block behind the facing direction for a
 * sturdy face. When a later m_7417_ call finds that check failing, the block is swapped for the
 * default state of Blocks.f_50016_. About one m_214162_ call in 17 triggers a client spark effect
 * tinted by the shard type.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraftforge.common.util.ForgeSoundType;

import vellenix.client.ClientFocusEffects;

public class CrystalClusterBlock extends BaseEntityBlock {
    /**
     * Registered in m_7926_, so every state carries it; m_7898_ reads it to find which neighbour
     * is the support.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    private final ShardType type;

    public CrystalClusterBlock(ShardType type) {
        super(Properties.m_284310_()
                .m_60913_(0.7f, 0.6f)
                .m_60955_()
                .m_60953_(state -> 7)
                .m_60918_(new ForgeSoundType(1f, 1f,
                        TCSounds.CRYSTAL, TCSounds.CRYSTAL, TCSounds.CRYSTAL,
                        TCSounds.CRYSTAL, TCSounds.CRYSTAL)));
        this.type = type;
        // With UP as default, a state built without placement context needs support from the block
        // below.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    public ShardType type() {
        return type;
    }

    /**
     * Static so the path can be looked up from a ShardType alone; it only delegates to
     * crystalClusterPath.
     */
    public static String path(ShardType type) {
        return type.crystalClusterPath();
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // m_188503_(17) yields 0 to 16, so the spark fires on roughly 1 call in 17.
        if (random.m_188503_(17) == 0) {
            ClientFocusEffects.crystalSpark(level, pos, type);
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_().m_61124_(FACING, context.m_43719_());
        // Null is returned instead of the state when the support test fails at the clicked
        // position, e.g. against a face that is not sturdy.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    // The cluster needs a sturdy face on the block it grows from.
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction face = state.m_61143_(FACING);
        // Example: FACING NORTH puts the support one block SOUTH, and that block's NORTH face, the
        // one touching the cluster, must be sturdy.
        BlockPos support = pos.m_121945_(face.m_122424_());
        return level.m_8055_(support).m_60783_(level, support, face);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor,
                                  LevelAccessor level, BlockPos pos, BlockPos adjacent) {
        // The support test is re-run on each call, so losing the support block removes the
        // cluster.
        if (!state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, side, neighbor, level, pos, adjacent);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each cluster position gets its own entity instance.
        return new CrystalClusterBlockEntity(pos, state);
    }
}
