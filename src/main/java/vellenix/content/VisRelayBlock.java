/*
 * Defines a directional block that comes in two forms, chosen by the constructor flag: a vis relay
 * and a workbench charger. That flag decides the placement facing, the shape, the support check,
 * which block entity is created and which ticker is returned. Each state carries FACING and
 * CONNECTED. The relay's block entity sets CONNECTED, and here it only changes the per-state value
 * given to the properties. Right-clicking with a shard toggles the relay's attunement through its
 * block entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class VisRelayBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = DirectionProperty.m_156003_("facing");
    public static final BooleanProperty CONNECTED = BooleanProperty.m_61465_("connected");
    /**
     * Fixed at construction. When true, each override below takes its charger branch instead of
     * the relay one.
     */
    private final boolean charger;

    public VisRelayBlock(boolean charger) {
        // Per-state value: a charger gives 0, and a relay gives 10 when CONNECTED is true and 2
        // when it is false. The lambda reads CONNECTED, so m_7926_ must register that property.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(3.0f, 10.2f)
                .m_60918_(SoundType.f_56743_)
                .m_60999_()
                .m_60955_()
                .m_60953_(state -> charger
                        ? 0
                        : state.m_61143_(CONNECTED)
                        ? 10
                        : 2));
        this.charger = charger;
        // The default state faces UP and is not connected. A charger keeps this facing, because
        // m_5573_ never changes it for chargers.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.UP)
                .m_61124_(CONNECTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, CONNECTED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A relay takes its facing from m_43719_ of the placement context. That facing then
        // decides both its shape and which neighbour m_6861_ checks as support.
        return m_49966_().m_61124_(FACING, charger ? Direction.UP : context.m_43719_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Chargers always use the DOWN box. Each box is a 6×8×6 stub pressed against the side
        // opposite the facing; for example, UP spans y 0 to 8, next to the block below. The switch
        // covers all six directions.
        return switch (charger ? Direction.DOWN : state.m_61143_(FACING)) {
            case DOWN -> m_49796_(5, 8, 5, 11, 16, 11);
            case UP -> m_49796_(5, 0, 5, 11, 8, 11);
            case NORTH -> m_49796_(5, 5, 8, 11, 11, 16);
            case SOUTH -> m_49796_(5, 5, 0, 11, 11, 8);
            case WEST -> m_49796_(8, 5, 5, 16, 11, 11);
            case EAST -> m_49796_(0, 5, 5, 8, 11, 11);
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Chargers return Shapes.m_83144_ here, while their other shape stays the DOWN stub.
        // Relays reuse the same stub in both methods.
        return charger ? Shapes.m_83144_() : m_5940_(state, level, pos, context);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // The support is the neighbour opposite FACING; for FACING UP, that is the block directly
        // below.
        BlockPos support = pos.m_121945_(state.m_61143_(FACING).m_122424_());
        // Only relays react, only on the server, and only when the support position is loaded and
        // m_46859_ holds for it. In that case the relay is removed through m_46961_ with true.
        if (!charger && !level.f_46443_ && level.m_46805_(support) && level.m_46859_(support)) {
            level.m_46961_(pos, true);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // A sneaking player, or a position without a relay entity, passes the interaction on.
        if (player.m_6144_() || !(level.m_7702_(pos) instanceof VisRelayBlockEntity relay)) {
            return InteractionResult.PASS;
        }
        // The held stack is compared with each shard item in turn. On a match, a relay already
        // attuned to that shard's metadata is reset to -1, and any other relay takes that
        // metadata, so using the same shard twice toggles attunement off.
        for (ShardType shard : ShardType.values()) {
            if (player.m_21120_(hand).m_150930_(TCItems.shard(shard))) {
                relay.setAttunement(shard.metadata() == relay.attunement() ? -1 : shard.metadata());
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return charger ? new WorkbenchChargerBlockEntity(pos, state) : new VisRelayBlockEntity(pos, state);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Each branch matches the entity type that m_142194_ creates for the same flag. The ticker
        // is returned on both sides, so each entity's tick() runs on client and server.
        return charger
                ? m_152132_(type, (BlockEntityType<? extends WorkbenchChargerBlockEntity>)
                        TCArcane.WORKBENCH_CHARGER_ENTITY.get(), (world, pos, blockState, relay) -> relay.tick())
                : m_152132_(type, (BlockEntityType<? extends VisRelayBlockEntity>)
                        TCArcane.VIS_RELAY_ENTITY.get(), (world, pos, blockState, relay) -> relay.tick());
    }
}
