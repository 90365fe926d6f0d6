/*
 * Defines a thin plate block that faces one of six directions, needs support from the block behind
 * it, and carries an EssentiaMirrorBlockEntity. The facing comes from the clicked face at
 * placement, and on the server a neighbour change breaks the block once support is gone. The
 * entity ticks through m_142354_, and removal in favour of a different block makes the entity drop
 * its link. When a player with f_35937_ set breaks it, m_5707_ still spawns its drops.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EssentiaMirrorBlock extends BaseEntityBlock {
    /**
     * Side the plate faces; its support is the block on the opposite side.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public EssentiaMirrorBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(1.0F, 10.0F).m_60918_(SoundType.f_56744_)
                .m_60955_().m_60910_());
        // The default state faces UP, a plate lying on the block below.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_43719_());
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction face = state.m_61143_(FACING);
        // Example: facing UP checks the block below, testing its UP face.
        BlockPos support = pos.m_121945_(face.m_122424_());
        return level.m_8055_(support).m_60783_(level, support, face);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
                        BlockPos fromPos, boolean moving) {
        // Only the server breaks the block, with drops, once support is lost.
        if (!level.f_46443_ && !m_7898_(state, level, pos)) {
            level.m_46961_(pos, true);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A one-pixel slab against the support side: UP spans y 0..1, DOWN y 15..16, NORTH z
        // 15..16, SOUTH z 0..1, WEST x 15..16, EAST x 0..1.
        return switch (state.m_61143_(FACING)) {
            case DOWN -> Block.m_49796_(0, 15, 0, 16, 16, 16);
            case UP -> Block.m_49796_(0, 0, 0, 16, 1, 16);
            case NORTH -> Block.m_49796_(0, 0, 15, 16, 16, 16);
            case SOUTH -> Block.m_49796_(0, 0, 0, 16, 16, 1);
            case WEST -> Block.m_49796_(15, 0, 0, 16, 16, 16);
            case EAST -> Block.m_49796_(0, 0, 0, 1, 16, 16);
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The visible model comes from the block entity renderer, not a static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server && player.m_150110_().f_35937_) {
            // Drops are computed with the block entity and the player's held item, then spawned
            // before the normal break handling runs.
            for (ItemStack drop : Block.m_49874_(state, server, pos, level.m_7702_(pos), player, player.m_21205_())) {
                m_49840_(level, pos, drop);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EssentiaMirrorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Installed for the mirror entity type on either side, as no side check is made here.
        return type == TCArcane.ESSENTIA_MIRROR_ENTITY.get()
                ? (world, pos, current, entity) -> ((EssentiaMirrorBlockEntity) entity).tick()
                : null;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Skipped on the client and when the replacement is the same block, so only real removal
        // unlinks the mirror.
        if (!state.m_60713_(replacement.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof EssentiaMirrorBlockEntity mirror) mirror.invalidateLink();
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
