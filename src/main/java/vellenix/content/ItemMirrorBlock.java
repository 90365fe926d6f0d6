/*
 * Wall-, floor- or ceiling-mounted entity block whose ItemMirrorBlockEntity transports item
 * entities that touch it. FACING comes from the clicked face at placement and drives both the
 * support check and the one-pixel shape. A neighbour update breaks the block once its support is
 * gone, and the ticker forwards to the entity's tick(). Removal by a real block change invalidates
 * the entity's link and destroys its MirrorEndpoints entry, in that order.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

import thaumcraft.api.transport.MirrorEndpoints;

public class ItemMirrorBlock extends BaseEntityBlock {
    /**
     * FACING points away from the supporting block, toward open space.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public ItemMirrorBlock() {
        super(Properties.m_284310_()
                .m_60913_(1.0F, 10.0F)
                .m_60955_()
                .m_60910_()
                .m_60918_(new ForgeSoundType(0.5f, 2f, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR)));
        // The default state, UP, means the block rests on the block below it.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Clicking the top of a block gives UP, and clicking a block's north side gives NORTH.
        return m_49966_().m_61124_(FACING, context.m_43719_());
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos position) {
        Direction facing = state.m_61143_(FACING);
        // The support is one step opposite FACING, so a block facing NORTH needs the block to its
        // south to have a sturdy north face.
        BlockPos support = position.m_121945_(facing.m_122424_());
        return level.m_8055_(support).m_60783_(level, support, facing);
    }

    @Override
    public void m_6861_(
            BlockState state, Level level, BlockPos position, Block block, BlockPos fromPos, boolean isMoving
    ) {
        // This runs only on the server; the true argument makes the broken block drop as an item.
        if (!level.f_46443_ && !m_7898_(state, level, position)) {
            level.m_46961_(position, true);
        }
    }

    @Override
    public VoxelShape m_5940_(
            BlockState state, BlockGetter level, BlockPos position, CollisionContext context
    ) {
        // Each case is a one-pixel slab pressed against the support side, measured in sixteenths:
        // UP fills y 0 to 1, DOWN fills y 15 to 16.
        return switch (state.m_61143_(FACING)) {
            case DOWN -> m_49796_(0, 15, 0, 16, 16, 16);
            case UP -> m_49796_(0, 0, 0, 16, 1, 16);
            case NORTH -> m_49796_(0, 0, 15, 16, 16, 16);
            case SOUTH -> m_49796_(0, 0, 0, 16, 16, 1);
            case WEST -> m_49796_(15, 0, 0, 16, 16, 16);
            case EAST -> m_49796_(0, 0, 0, 1, 16, 16);
        };
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state, Level level, BlockPos position, Player player,
            InteractionHand hand, BlockHitResult hit
    ) {
        // The block has no use action of its own; the returned result depends only on the level's
        // client flag.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos position, Entity entity) {
        // Only server-side item entities are handled; players and other entities pass through
        // untouched.
        if (level.f_46443_ || !(entity instanceof ItemEntity item)) return;
        // Items that fail m_6084_, or whose m_287157_ value is nonzero, are skipped and may be
        // checked again on a later contact.
        if (!item.m_6084_() || item.m_287157_() != 0) return;
        if (level.m_7702_(position) instanceof ItemMirrorBlockEntity mirror) {
            mirror.transport(item);
        }
    }

    @Override
    public void m_5707_(Level level, BlockPos position, BlockState state, Player player) {
        // When the player's abilities flag f_35937_ is set, drops are computed from the block
        // entity and spawned here, before the superclass handles the break.
        if (level instanceof ServerLevel serverLevel && player.m_150110_().f_35937_) {
            for (var drop : Block.m_49874_(state, serverLevel, position,
                    level.m_7702_(position), player, player.m_21205_())) {
                m_49840_(level, position, drop);
            }
        }
        super.m_5707_(level, position, state, player);
    }

    @Override
    public BlockEntity m_142194_(BlockPos position, BlockState state) {
        return new ItemMirrorBlockEntity(position, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type
    ) {
        // Other block entity types get null, so only the mirror's own entity is ticked.
        return type == TCArcane.ITEM_MIRROR_ENTITY.get() ? (world, position, blockState, target) ->
                ((ItemMirrorBlockEntity) target).tick() : null;
    }

    @Override
    public void m_6810_(
            BlockState oldState, Level level, BlockPos position,
            BlockState newState, boolean isMoving
    ) {
        // This skips state changes that keep the same block, and moves. The lookup must happen
        // before super, which is where the block entity stops being available.
        if (!oldState.m_60713_(newState.m_60734_())
                && level instanceof ServerLevel serverLevel
                && level.m_7702_(position) instanceof ItemMirrorBlockEntity mirror
                && !isMoving) {
            mirror.invalidateLink();
            MirrorEndpoints.get(serverLevel.m_7654_()).destroy(mirror);
        }
        super.m_6810_(oldState, level, position, newState, isMoving);
    }
}
