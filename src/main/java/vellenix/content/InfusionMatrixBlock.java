/*
 * Defines the infusion matrix block, which creates an InfusionMatrixBlockEntity, draws itself
 * through that entity, and gets a ticker that calls tick() on it. A main-hand use that passes the
 * emptiness test while repeatInfusion is enabled in the server config reaches matrix.repeat on the
 * server, and every other use passes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.config.TCConfig;

/// Infusion matrix block; an empty-handed use asks its block entity to repeat
/// an infusion when that option is enabled in the server config.
public class InfusionMatrixBlock extends BaseEntityBlock {
    public InfusionMatrixBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(3.0F, 15.0F)
                .m_60999_()
                .m_60955_()
                .m_60953_(state -> 10));
    }

    /**
     * ENTITYBLOCK_ANIMATED leaves the block's appearance to its block entity renderer instead of a
     * baked model.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(
            BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, the one that m_7702_ finds again in the use
        // handler and that the ticker below drives.
        return new InfusionMatrixBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit) {
        // An off-hand use, a held stack that fails the emptiness test, or a disabled
        // repeatInfusion option all return PASS, leaving the interaction to other handling.
        if (hand != InteractionHand.MAIN_HAND
                || !player.m_21120_(hand).m_41619_()
                || !TCConfig.SERVER.revival.repeatInfusion.get()) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set, the method returns SUCCESS without touching the block entity, so
        // repeat runs only on the other side, where the player can be a ServerPlayer.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // repeat is called only when the player is a ServerPlayer and the entity at pos is a
        // matrix, and the use is consumed on every path that gets this far.
        if (player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof InfusionMatrixBlockEntity
                        matrix
                && matrix.repeat(serverPlayer)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    /**
     * The ticker lambda ignores the level, position and state it receives and calls matrix.tick()
     * with no arguments.
     */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker applies only when the type matches the matrix entity type.
        return m_152132_(type, TCArcane.INFUSION_MATRIX_ENTITY.get(),
                (world, pos, block, matrix) ->
                        matrix.tick());
    }
}
