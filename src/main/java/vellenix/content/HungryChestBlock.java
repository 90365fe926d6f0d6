/*
 * Implements a facing chest block that swallows item entities that touch it. Each block owns a
 * HungryChestBlockEntity that holds the items, runs the lid animation through the ticker, and
 * receives block events forwarded from triggerEvent. Placement chooses a facing from the player's
 * position. Right-clicking opens the entity's menu on the server. Items that touch the block are
 * inserted through GolemItemTransfer. When the block is replaced by a different block its contents
 * are dropped, and comparators read how full it is.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.items.wrapper.InvWrapper;

public class HungryChestBlock extends BaseEntityBlock {
    /**
     * Uses all six directions, so the chest can face up or down as well as sideways.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public HungryChestBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(2.5f).m_60918_(SoundType.f_56736_).m_60955_());
        // Defaults to facing DOWN; placement always overrides this.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();
        // The vertical rule applies only when the player is within 2 blocks of the position on
        // both x and z, meaning roughly above or below it.
        if (player != null && Math.abs(player.m_20185_() - pos.m_123341_()) < 2.0 &&
                Math.abs(player.m_20189_() - pos.m_123343_()) < 2.0) {
            // For example, with the player's eye at y 66.6 and the block at y 64, the difference
            // is 2.6, which is over 2, so the chest faces UP.
            if (player.m_20188_() - pos.m_123342_() > 2.0) {
                return m_49966_().m_61124_(FACING, Direction.UP);
            }
            // A block placed above the player's eye level faces DOWN. Eye heights between 0 and 2
            // above the block fall through to the horizontal rule.
            if (pos.m_123342_() - player.m_20188_() > 0.0) {
                return m_49966_().m_61124_(FACING, Direction.DOWN);
            }
        }
        // Otherwise the chest faces opposite the context's horizontal direction, so it points back
        // toward the placer.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Both shapes inset one pixel on x and z; this one is 14/16 tall and the next is 15/16.
        return Block.m_49796_(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Block.m_49796_(1.0, 0.0, 1.0, 15.0, 15.0, 15.0);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HungryChestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is returned only when the requested type is the hungry-chest entity type; for
        // other types no ticker is returned.
        return m_152132_(type, TCArcane.HUNGRY_CHEST_ENTITY.get(),
                (tickLevel, pos, tickState, entity) -> HungryChestBlockEntity.tick(tickLevel, pos, tickState,
                        entity));
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int param) {
        super.m_8133_(state, level, pos, id, param);
        BlockEntity entity = level.m_7702_(pos);
        // Block events are passed to the entity, which handles id 1 (viewer count) and id 2 (eat
        // animation).
        return entity != null && entity.m_7531_(id, param);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens only on the server; the client still returns a side-dependent success so
        // the hand swings.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof HungryChestBlockEntity chest) {
            player.m_5893_(chest);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Comparator output is derived from how full the container in the block entity is.
        return AbstractContainerMenu.m_38918_(level.m_7702_(pos));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Contents drop only when the block becomes a different block, so a state change on the
        // same block keeps its items. Neighbours are then updated so comparators refresh.
        if (!state.m_60713_(replacement.m_60734_()) &&
                level.m_7702_(pos) instanceof HungryChestBlockEntity chest) {
            Containers.m_19002_(level, pos, chest);
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, replacement, moved);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Runs only on the server, for live item entities, and only when the entity at this
        // position is a hungry chest.
        if (level.f_46443_ || !(entity instanceof ItemEntity item) || !item.m_6084_() ||
                !(level.m_7702_(pos) instanceof HungryChestBlockEntity chest)) {
            return;
        }
        ItemStack stack = item.m_32055_();
        ItemStack remaining = GolemItemTransfer.insert(new InvWrapper(chest), stack, true);
        // A fully inserted stack discards the entity; a partial insert leaves the remainder on the
        // ground.
        if (remaining.m_41619_()) {
            item.m_146870_();
        } else {
            item.m_32045_(remaining);
        }
        // The chest is marked changed even when nothing fit.
        chest.m_6596_();
    }
}
