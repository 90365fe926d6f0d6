/*
 * Block side of a one-slot deconstruction table. It creates the table's block entity and gives it
 * a ticker only on the server. Using the block opens the table's menu, placing a named item copies
 * that name onto the table, and replacing the block with a different one drops the stored item.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.research.KnowledgeSync;

public class DeconstructionTableBlock extends BaseEntityBlock {
    public DeconstructionTableBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DeconstructionTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // On the client the ticker is null, so the countdown and random rolls run only on the
        // server; m_152132_ gives a ticker only when the requested type is the table's registered
        // entity type.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.DECONSTRUCTION_TABLE_ENTITY.get(), (l, p, s, t) -> DeconstructionTableBlockEntity.tick(l, p, s, t));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A sneaking player gets PASS, so the menu does not open and the interaction goes on to
        // other handlers.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof DeconstructionTableBlockEntity table) {
            // This runs before openScreen, so whatever KnowledgeSync flushes reaches the player
            // ahead of the menu.
            KnowledgeSync.flushBeforeScreen(serverPlayer);
            // The position is written into the open packet, and the client-side menu constructor
            // reads it back to find the table.
            NetworkHooks.openScreen(serverPlayer, table, pos);
        }
        // This is also reached when no table entity is found; the result is success on the client
        // and consume on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (stack.m_41788_() && level.m_7702_(pos) instanceof DeconstructionTableBlockEntity table) table.setCustomName(stack.m_41786_().getString());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // A state change that keeps this block keeps the item. Items are dropped only on the
        // server, while neighbours are notified on both sides.
        if (!replacement.m_60713_(this) && level.m_7702_(pos) instanceof DeconstructionTableBlockEntity table) {
            if (!level.f_46443_) Containers.m_19002_(level, pos, table);
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
