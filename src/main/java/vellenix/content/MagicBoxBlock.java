/*
 * A container block whose block entity holds the items, serves as the menu and is ticked on the
 * server. Using the block opens the entity's screen for the player. When the block is replaced by
 * a different block, each non-empty slot is dropped as an item entity with a little random spread
 * before the block entity goes away.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class MagicBoxBlock extends BaseEntityBlock {
    public MagicBoxBlock() {
        // Hardness 2.5.
        super(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60955_());
    }

    /**
     * Rendered with its model, since BaseEntityBlock renders nothing by default.
     */
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new MagicBoxBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the box; the helper gives no ticker if the type is not the magic
        // box entity type.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.MAGIC_BOX_ENTITY.get(), (ignored1, ignored2, ignored3, box) -> box.tick());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen opens only on the server side, for a real server player, with pos sent to the
        // client to find the box.
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof MagicBoxBlockEntity box) {
            NetworkHooks.openScreen(serverPlayer, box, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int parameter) {
        super.m_8133_(state, level, pos, id, parameter);
        BlockEntity box = level.m_7702_(pos);
        return box != null && box.m_7531_(id, parameter);
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Spilling happens only on the server and only when the block changes to another block,
        // not when just its state changes.
        if (!level.f_46443_ && !oldState.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof MagicBoxBlockEntity box) {
            for (int i = 0; i < box.m_6643_(); i++) {
                ItemStack stack = box.m_8020_(i);
                if (!stack.m_41619_()) {
                    RandomSource random = level.f_46441_;
                    // Each copy spawns at a random point between 0.1 and 0.9 within the block, so
                    // items do not all stack at one corner.
                    ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.1 + random.m_188501_() * 0.8, pos.m_123342_() + 0.1 + random.m_188501_() * 0.8, pos.m_123343_() + 0.1 + random.m_188501_() * 0.8, stack.m_41777_());
                    // Gaussian spread of 0.05 on each axis plus an upward 0.2 pops the items out.
                    item.m_20334_(random.m_188583_() * 0.05, random.m_188583_() * 0.05 + 0.2, random.m_188583_() * 0.05);
                    level.m_7967_(item);
                    // The slot is emptied so the stack does not remain in the box after a copy has
                    // been dropped.
                    box.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        // super runs last so the block entity is still readable while the items are spilled.
        super.m_6810_(oldState, level, pos, newState, moved);
    }
}
