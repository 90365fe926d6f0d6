/*
 * Implements the thaumatorium as a two-block block with an UPPER flag and a FACING direction,
 * standing on a crucible. form turns two stacked alchemical constructs into the two halves after
 * several checks: a research check, edit-permission checks on all three positions, and a wand
 * charge that is tested before placement and taken after it. If any step fails, the original
 * blocks are put back. The static forming flag is held during that placement, so neighbor handling
 * and content drops stay idle while the halves appear one at a time. Afterwards, a neighbor change
 * that breaks the pairing reverts a half to a construct, a right-click opens the controller's
 * screen, and removing a half drops its contents.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;

/** Two-block machine above a crucible; the lower half is the controller. */
public class ThaumatoriumBlock extends BaseEntityBlock {
    /**
     * UPPER is false on the controller half and true on the extension above it.
     */
    public static final BooleanProperty UPPER = BooleanProperty.m_61465_("upper");
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * The flag is static, so it is shared across all levels, and it is true only from the start of
     * placement in form until that method's rollback has finished.
     */
    private static boolean forming;

    public ThaumatoriumBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3F, 17F).m_60918_(SoundType.f_56743_).m_60955_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(UPPER, false).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(UPPER, FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /** Either half covers the whole two-block footprint. */
    @Override
    public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
                                                              net.minecraft.world.phys.shapes.CollisionContext context) {
        // Units are sixteenths of a block: the upper half reaches 16 down from its own base and
        // the lower half 32 up, so both halves report the same two-block box.
        return state.m_61143_(UPPER) ? m_49796_(0, -16, 0, 16, 16, 16) : m_49796_(0, 0, 0, 16, 32, 16);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ThaumatoriumBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Entities of the thaumatorium entity type tick through their own tick method.
        return m_152132_(type, TCArcane.THAUMATORIUM_ENTITY.get(), (world, pos, blockState, entity) -> entity.tick());
    }

    /** Forms the thaumatorium from two alchemical constructs above a crucible. */
    public static InteractionResult form(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // Only a construct clicked by a server player goes on, and every other case, including the
        // client side, passes the click on.
        if (!(level.m_8055_(pos).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get()) && context.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;
        // Requires the THAUMATORIUM research.
        if (!KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.researchMarkers().contains("THAUMATORIUM")).orElse(false)) return InteractionResult.PASS;
        // matches expects pos to be the lower construct, so if the clicked one fails, the block
        // below is tried, which covers a click on the upper construct.
        if (!matches(level, pos)) {
            pos = pos.m_7495_();
            if (matches(level, pos)) {
            } else return InteractionResult.PASS;
        }
        BlockPos lower = pos;
        BlockPos upper = pos.m_7494_();
        // The player must be allowed to edit every position of the footprint.
        for (BlockPos target : List.of(lower, upper, lower.m_7495_())) if (!(level.m_7966_(player, target) && player.m_36204_(target, context.m_43719_(), stack))) return InteractionResult.FAIL;
        // The cost is 15 ignis, 30 ordo and 30 aqua, each looked up from the aspect catalog.
        Map<Aspect, Integer> cost = Map.of(TCAspects.catalog().require("ignis"), 15, TCAspects.catalog().require("ordo"), 30, TCAspects.catalog().require("aqua"), 30);
        CastingWandItem wand = (CastingWandItem) stack.m_41720_();
        // This first call, with its last flag false, must succeed before any block is touched, and
        // the same call with the flag true is made only after both halves check out.
        if (!wand.consumeForPlayer(stack, player, cost, true, true, false)) return InteractionResult.PASS;
        // The current states are kept so that a failed form can put them back.
        BlockState bottom = level.m_8055_(lower);
        BlockState top = level.m_8055_(upper);
        // The controller faces the side of the construct that was clicked.
        BlockState controller = TCArcane.THAUMATORIUM.get().m_49966_().m_61124_(FACING, context.m_43719_());
        boolean complete = false;
        // Neighbor updates are inhibited while the halves are placed; every created component
        // is then validated as one form.
        forming = true;
        try {
            // The lower half is placed first and must read back as the same state with a
            // thaumatorium entity, which becomes the processor.
            if (!level.m_7731_(lower, controller, 18) || !level.m_8055_(lower).equals(controller)
                    || !(level.m_7702_(lower) instanceof ThaumatoriumBlockEntity processor)) return InteractionResult.FAIL;
            BlockState extension = controller.m_61124_(UPPER, true);
            // Once the upper half is placed, the form is rejected unless several checks hold: the
            // upper entity resolves its controller to that same processor, the lower state and
            // entity are unchanged, and the crucible is still below.
            if (!level.m_7731_(upper, extension, 18) || !level.m_8055_(upper).equals(extension)
                    || !(level.m_7702_(upper) instanceof ThaumatoriumBlockEntity upperEntity)
                    || !level.m_8055_(lower).equals(controller) || level.m_7702_(lower) != processor
                    || upperEntity.controller() != processor
                    || !level.m_8055_(lower.m_7495_()).m_60713_(TCArcane.CRUCIBLE.get())) return InteractionResult.FAIL;
            // The charge is taken last, so complete becomes true only when the blocks are in place
            // and paid for.
            if (!wand.consumeForPlayer(stack, player, cost, true, true, true)) return InteractionResult.FAIL;
            complete = true;
        } finally {
            // Restore the original blocks before clearing the forming flag.
            try {
                // On any failure both positions get their saved states back, and if either does
                // not read back as saved an exception is raised, while the inner finally still
                // clears forming.
                if (!complete) {
                    level.m_7731_(lower, bottom, 18);
                    level.m_7731_(upper, top, 18);
                    if (!level.m_8055_(lower).equals(bottom) || !level.m_8055_(upper).equals(top)) {
                        throw new IllegalStateException("Cannot restore thaumatorium at " + lower);
                    }
                }
            } finally {
                forming = false;
            }
        }
        // These calls on both halves run only on success and only after forming has been cleared.
        level.m_46672_(lower, TCArcane.THAUMATORIUM.get());
        level.m_46672_(upper, TCArcane.THAUMATORIUM.get());
        FocusEffectPacket.blockSparkle(player.m_284548_(), lower, -9999);
        FocusEffectPacket.blockSparkle(player.m_284548_(), upper, -9999);
        level.m_5594_(null, lower, TCSounds.WAND.get(), SoundSource.BLOCKS, 1, 1);
        return InteractionResult.SUCCESS;
    }

    /** Dimension bounds and chunk loading are checked for the full three-block footprint first. */
    private static boolean matches(Level level, BlockPos pos) {
        // pos is the lower position, and the result is true when pos and the block above are
        // constructs and the block below is a crucible.
        return !level.m_151570_(pos.m_7494_()) && level.m_46805_(pos) && level.m_46805_(pos.m_7495_())
                && level.m_8055_(pos).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get())
                && level.m_8055_(pos.m_7494_()).m_60713_(TCArcane.ALCHEMICAL_CONSTRUCT.get())
                && level.m_8055_(pos.m_7495_()).m_60713_(TCArcane.CRUCIBLE.get());
    }

    /** Reverts a half to an alchemical construct once the structure is broken. */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block changed, BlockPos from, boolean moving) {
        // Client levels and the forming window are skipped, so the halves placed one at a time in
        // form are not reverted.
        if (level.f_46443_ || forming) return;
        boolean stable = state.m_61143_(UPPER)
                ? level.m_8055_(pos.m_7495_()).m_60713_(this) && !level.m_8055_(pos.m_7495_()).m_61143_(UPPER)
                : level.m_8055_(pos.m_7494_()).m_60713_(this) && level.m_8055_(pos.m_7494_()).m_61143_(UPPER)
                        && level.m_8055_(pos.m_7495_()).m_60713_(TCArcane.CRUCIBLE.get());
        // An unstable half becomes a construct again; an upper half checks only its partner below,
        // so a missing crucible reverts the lower half first, which then leaves the upper one
        // unpaired.
        if (!stable) level.m_7731_(pos, TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 3);
        else if (level.m_7702_(pos) instanceof ThaumatoriumBlockEntity half && half.controller() != null) {
            // Refresh the controller's processing limit after a neighbor change.
            half.controller().process().refreshLimit(half.controller());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player,
                                     net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
        // When m_6144_ is true the click is passed on, and no screen opens.
        if (player.m_6144_()) return InteractionResult.PASS;
        if (level.m_7702_(pos) instanceof ThaumatoriumBlockEntity half && half.controller() != null) {
            // Either half opens the same screen, built from the controller entity and its
            // position, and only the server side opens it.
            if (player instanceof ServerPlayer server) NetworkHooks.openScreen(server, half.controller(), half.controller().m_58899_());
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Drop contents unless the block stays the same or the structure is being formed.
        if (!state.m_60713_(replacement.m_60734_()) && !forming && !level.f_46443_
                && level.m_7702_(pos) instanceof ThaumatoriumBlockEntity half) Containers.m_19002_(level, pos, half);
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
