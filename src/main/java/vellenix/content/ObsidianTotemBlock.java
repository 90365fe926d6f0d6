/*
 * Obsidian totem block whose FORM and PHASE properties are derived from its position and the
 * totems above and below it. The same at method sets them on placement, after neighbour updates
 * and after the block is placed in the world. The node variant also carries and ticks an
 * AuraNodeBlockEntity, and drops essence when a player breaks it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import vellenix.network.FocusEffectPacket;

public class ObsidianTotemBlock extends BaseEntityBlock {
    /**
     * FORM is 1 with a totem above, 2 with a totem only below, and 0 otherwise; a totem above wins
     * when both are present.
     */
    public static final IntegerProperty FORM = IntegerProperty.m_61631_("form", 0, 2);
    /**
     * PHASE is 9 plus each coordinate mod 4. Java keeps the sign, so each term is -3..3 and the
     * sum is 0..18. For example, (5, 64, -6) gives 1 + 0 - 2 + 9 = 8.
     */
    public static final IntegerProperty PHASE = IntegerProperty.m_61631_("phase", 0, 18);

    /**
     * Set only for the node variant; it decides whether a block entity, ticker and break effects
     * exist.
     */
    private final boolean node;

    public ObsidianTotemBlock(boolean node) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(30, 999).m_60918_(SoundType.f_56742_));
        this.node = node;
        // Phase 9 in the default state matches a position whose three remainders are all zero.
        m_49959_(f_49792_.m_61090_().m_61124_(FORM, 0).m_61124_(PHASE, 9));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FORM, PHASE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public static boolean isTotem(BlockState state) {
        return state.m_60734_() instanceof ObsidianTotemBlock;
    }

    public BlockState at(BlockGetter level, BlockPos pos) {
        int form = isTotem(level.m_8055_(pos.m_7494_())) ? 1
                : isTotem(level.m_8055_(pos.m_7495_())) ? 2 : 0;
        return m_49966_().m_61124_(FORM, form)
                .m_61124_(PHASE, pos.m_123341_() % 4 + pos.m_123342_() % 4 + pos.m_123343_() % 4 + 9);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return at(context.m_43725_(), context.m_8083_());
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return at(level, pos);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.m_6807_(state, level, pos, old, moved);
        BlockState updated = at(level, pos);
        // The block is written only when at gives a different state, so the write that follows
        // finds nothing left to change.
        if (state != updated) {
            level.m_7731_(pos, updated, 3);
        }
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return node ? new AuraNodeBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only for the node variant and only for the aura node entity type;
        // every other case returns null and gets no ticking.
        return node && type == TCArcane.AURA_NODE_ENTITY.get()
                ? (tickLevel, pos, tickState, blockEntity) -> ((AuraNodeBlockEntity) blockEntity).tick()
                : null;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // dropEssence runs on both sides, while the burst packet and the fail sound run only where
        // f_46443_ is false; super runs last in every case.
        if (node) {
            AuraNodeBlock.dropEssence(level, pos);
            if (!level.f_46443_) {
                FocusEffectPacket.burst(level, pos.m_252807_(), 1.0F);
                level.m_5594_(null, pos, TCSounds.CRAFT_FAIL.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * Gives a value in 0..3. For example, phase 9 with offset 2 gives 2, and phase 8 with offset 0
     * gives |-1 % 4| = 1.
     */
    public static int faceIndex(int phase, int eastOffset) {
        return Math.abs((eastOffset + phase - 9) % 4);
    }
}
