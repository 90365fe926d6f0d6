/*
 * Block for the focal manipulator, rendered through its block entity. Each placement creates a
 * FocalManipulatorBlockEntity, which is ticked through its tick() method when its type matches
 * FOCAL_ENTITY. On use, sneaking players get PASS. On the server, players without
 * FOCALMANIPULATION get a red message and CONSUME. Researched players have their knowledge flushed
 * and then get the block entity's menu opened. When the block is replaced by a different block,
 * the server drops the block entity's contents before the normal removal runs.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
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
import net.minecraftforge.network.NetworkHooks;

import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;

public class FocalManipulatorBlock extends BaseEntityBlock {
    public FocalManipulatorBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0f, 15.0f).m_60999_()
            .m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FocalManipulatorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The helper matches the requested type against FOCAL_ENTITY, so tick() runs only for this
        // block's own entity type.
        return m_152132_(type, TCArcane.FOCAL_ENTITY.get(), (lvl, pos, blockState, table) ->
            table.tick());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // Sneaking is checked before any research lookup, so a sneaking player never gets the
        // missing-research message.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // Only the server opens the menu; players without stored knowledge count as lacking the research.
        if (player instanceof ServerPlayer serverPlayer
            && level.m_7702_(pos) instanceof FocalManipulatorBlockEntity table) {
            // The snapshot is optional; a player with no stored knowledge gets an empty result,
            // which orElse(false) turns into a missing-research refusal.
            var knowledge = KnowledgeSavedData.get(serverPlayer.m_20194_()).snapshot(serverPlayer.m_20148_());
            if (!knowledge.map(value -> value.researchMarkers().contains("FOCALMANIPULATION")).orElse(false)) {
                serverPlayer.m_213846_(Component.m_237115_("tc.researchmissing").m_130940_(ChatFormatting.RED));
                // CONSUME claims the interaction without opening anything, so the held item is not
                // used either.
                return InteractionResult.CONSUME;
            }
            // Knowledge is flushed first, so the client already has it when the screen opens.
            KnowledgeSync.flushBeforeScreen(serverPlayer);
            NetworkHooks.openScreen(serverPlayer, table, pos);
        }
        // Reached after a server-side open, on the client, or when no matching block entity is at
        // pos; the result depends only on the level's side flag.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Contents drop only on the server and only when the new state is a different block. They
        // drop before super runs, while the block entity can still be read.
        if (!next.m_60713_(this) && !level.f_46443_
            && level.m_7702_(pos) instanceof FocalManipulatorBlockEntity table) {
            Containers.m_19002_(level, pos, table);
        }
        super.m_6810_(state, level, pos, next, moving);
    }
}
