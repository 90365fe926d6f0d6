/*
 * One block class serves both the bore and its base, chosen by the base flag at construction.
 * Placement sets FACING and MOUNT. The bore survives only while mounted vertically on a bore base,
 * and it breaks itself when a neighbour change removes that support. The base gets an
 * ArcaneBoreBaseBlockEntity and no ticker. The bore gets an ArcaneBoreBlockEntity that ticks,
 * opens its screen on use and drops its contents when replaced. A wand click on either one turns
 * FACING to the clicked face; for the base, this also moves its transport's zero-suction output
 * side.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class ArcaneBoreBlock extends BaseEntityBlock implements WandInteractable {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * MOUNT is the face clicked during placement. The bore's support block lies on the opposite
     * side of it.
     */
    public static final DirectionProperty MOUNT = DirectionProperty.m_156003_("mount");
    private final boolean base;

    public ArcaneBoreBlock(boolean base) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_).m_60955_());
        this.base = base;
        // Default states: the base faces NORTH and the bore faces UP; both mount UP.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, base ? Direction.NORTH : Direction.UP)
                .m_61124_(MOUNT, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, MOUNT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // By default the block faces back toward the player, opposite their horizontal look
        // direction.
        Direction facing = context.m_8125_().m_122424_();
        if (!base && context.m_43723_() != null) {
            Player player = context.m_43723_();
            BlockPos pos = context.m_8083_();
            // Only the bore can face vertically, and only when the player stands within 2 blocks
            // on both x and z. Eye height more than 2 above the block's y gives UP, and eyes below
            // the block's y give DOWN. For example, eyes at 66.6 over a block at 64 give 2.6, so
            // UP. A block at 67 with eyes at 66.6 gives DOWN. Anything in between keeps the
            // horizontal facing.
            if (Math.abs(player.m_20185_() - pos.m_123341_()) < 2.0D && Math.abs(player.m_20189_() - pos.m_123343_()) < 2.0D) {
                double eye = player.m_20188_() - pos.m_123342_();
                if (eye > 2.0D) {
                    facing = Direction.UP;
                } else if (pos.m_123342_() - player.m_20188_() > 0.0D) {
                    facing = Direction.DOWN;
                }
            }
        }
        BlockState state = m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(MOUNT, context.m_43719_());
        // Returning null refuses the placement when the new state could not survive there, for
        // example a bore clicked onto a side face.
        return m_7898_(state, context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // A base can stand anywhere.
        if (base) {
            return true;
        }
        // For the bore, MOUNT must lie on the Y axis. The block behind the mount, below for UP and
        // above for DOWN, must be a bore base whose m_60783_ check passes for the mount side.
        Direction mount = state.m_61143_(MOUNT);
        BlockPos support = pos.m_121945_(mount.m_122424_());
        BlockState supportState = level.m_8055_(support);
        return mount.m_122434_() == Direction.Axis.Y
                && supportState.m_60713_(TCArcane.ARCANE_BORE_BASE.get())
                && supportState.m_60783_(level, support, mount);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return base ? Shapes.m_83144_() : super.m_7947_(state, level, pos);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return base ? new ArcaneBoreBaseBlockEntity(pos, state) : new ArcaneBoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the bore gets a ticker, built against the bore's entity type; bases get null.
        return base ? null : m_152132_(type, TCArcane.ARCANE_BORE_ENTITY.get(), (tickLevel, tickPos, tickState, entity) ->
                ArcaneBoreBlockEntity.tick(tickLevel, tickPos, tickState, entity));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        // Only where f_46443_ is false, the bore re-checks its support on every neighbour change
        // and removes itself, passing true, once the base is gone.
        if (!base && !level.f_46443_ && !m_7898_(state, level, pos)) {
            level.m_46961_(pos, true);
        }
        super.m_6861_(state, level, pos, neighbor, neighborPos, moving);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Contents drop only when the block becomes a different block. A state change within the
        // same block, such as the wand's FACING update, keeps the bore's inventory.
        if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof ArcaneBoreBlockEntity bore) {
            Containers.m_19002_(level, pos, bore);
        }
        super.m_6810_(state, level, pos, next, moving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (base) {
            return InteractionResult.PASS;
        }
        // The screen opens only for a ServerPlayer and only when the bore's block entity is
        // present. The client just returns the result below.
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof ArcaneBoreBlockEntity bore) {
            NetworkHooks.openScreen(serverPlayer, bore, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!level.f_46443_) {
            // The block itself stays the same, so m_6810_ drops nothing. The bore then re-orients
            // its work through orient(false).
            level.m_7731_(pos, level.m_8055_(pos).m_61124_(FACING, context.m_43719_()), 2);
            if (level.m_7702_(pos) instanceof ArcaneBoreBlockEntity bore) {
                bore.work().orient(false);
            }
            // The base plays quieter and higher: volume 0.3 with pitch 1.9 to 2.1, against volume
            // 0.5 with pitch 0.9 to 1.1 for the bore.
            level.m_5594_(null, pos, TCSounds.TOOL.get(), SoundSource.BLOCKS, base ? 0.3F : 0.5F,
                    (base ? 1.9F : 0.9F) + level.f_46441_.m_188501_() * 0.2F);
        }
        // The arm swing runs on both sides whenever a player is present.
        if (context.m_43723_() != null) {
            context.m_43723_().m_6674_(context.m_43724_());
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack stack, Player player) {
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack stack, Player player, int remainingTicks) {
    }

    @Override
    public void onWandRelease(ItemStack stack, Level level, Player player, int remainingTicks) {
    }
}
