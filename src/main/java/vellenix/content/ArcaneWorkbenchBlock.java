/*
 * Block for the arcane workbench, whose block entity holds the contents and serves as the screen's
 * menu provider. On the server, using it sends pending knowledge and then opens the screen;
 * sneaking passes instead. When it is replaced by another block, its contents drop first. `form`
 * turns a single table into the workbench when a wand is used on it and may move one wand into
 * slot 10.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.research.KnowledgeSync;

/** Arcane Workbench block. */
public class ArcaneWorkbenchBlock extends BaseEntityBlock {
    public ArcaneWorkbenchBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F)
                .m_60918_(SoundType.f_56736_).m_60955_());
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ArcaneWorkbenchBlockEntity(pos, state); }

    /** Opens the workbench screen unless the player is sneaking. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                               Player player, InteractionHand hand, BlockHitResult hit) {
        // Sneaking returns PASS so the held item's own use can run instead.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof ArcaneWorkbenchBlockEntity table) {
            // Send pending knowledge before the screen opens.
            KnowledgeSync.flushBeforeScreen(sp);
            NetworkHooks.openScreen(sp, table, pos);
        }
        // The result depends on whether the level is the client side, so both sides report the use
        // as handled.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Contents drop only when the new state is a different block, so a state change within
        // this block keeps the inventory.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof ArcaneWorkbenchBlockEntity table) {
            if (!level.f_46443_) Containers.m_19002_(level, pos, table);
            level.m_46717_(pos, this);
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    /** Turns a single table into a workbench; a wand that is not a staff goes into slot 10. */
    public static InteractionResult form(ItemStack wand, UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        // Only a table whose PART is SINGLE can be turned into a workbench; other blocks and
        // joined tables pass.
        if (!state.m_60713_(TCTables.TABLE.get()) || state.m_61143_(TableBlock.PART) != TableBlock.Part.SINGLE)
            return InteractionResult.PASS;
        // Any other user, including the client side, gets SUCCESS and the world is not changed.
        if (!(ctx.m_43723_() instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (!level.m_7966_(sp, pos)) return InteractionResult.FAIL;
        // If the block cannot be placed, the method fails and the wand is kept.
        if (!level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), Block.UPDATE_ALL)) return InteractionResult.FAIL;
        // A staff is never stored. Otherwise a one-item copy goes into slot 10 and the held stack
        // shrinks by one, so a stack of two leaves one in hand.
        if (level.m_7702_(pos) instanceof ArcaneWorkbenchBlockEntity table
                && !((CastingWandItem) wand.m_41720_()).isStaff(wand)) {
            ItemStack stored = wand.m_41777_();
            stored.m_41764_(1);
            table.m_6836_(10, stored);
            wand.m_41774_(1);
        }
        level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5,
                SoundEvents.f_12490_.get(), SoundSource.BLOCKS, 0.15F, 0.5F);
        return InteractionResult.CONSUME;
    }
}
