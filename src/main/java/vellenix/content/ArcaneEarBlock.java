/*
 * Block side of the arcane ear: it creates the ear's block entity, lets it tick only on the
 * server, and retunes it on right-click. The POWERED state, switched by the block entity while a
 * pulse runs, is read by both signal methods, giving 15 while powered and 0 otherwise. A neighbour
 * change refreshes the ear's tone from the block below.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Arcane ear: right-click tunes it, and it emits a strong signal of 15 while POWERED. */
public class ArcaneEarBlock extends BaseEntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ArcaneEarBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 9.0F).m_60918_(SoundType.f_56736_));
        // Ears start unpowered; only the block entity's pulse ever sets POWERED.
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ArcaneEarBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so ears tick, register as listeners and count down their
        // pulse only on the server.
        return level.f_46443_ ? null : m_152132_(type, TCArcane.ARCANE_EAR_ENTITY.get(),
                (tickLevel, pos, tickState, ear) -> ear.tick());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof ArcaneEarBlockEntity ear)) return InteractionResult.PASS;
        // Each click raises the pitch by one and wraps 24 back to 0. The sound pitch
        // 2^((note-12)/12) gives 0.5 at note 0, 1.0 at 12 and 2.0 at 24, a two-octave range.
        // tone() is always 0..4, so it is a valid INSTRUMENTS index.
        ear.changePitch();
        // Plays the new note on the ear's own tone so the player hears the tuning.
        level.m_5594_(null, pos, ArcaneEarListening.INSTRUMENTS[ear.tone()].m_263193_().m_203334_(), SoundSource.RECORDS, 3.0F,
                (float) Math.pow(2.0D, (ear.note() - 12) / 12.0D));
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // Tone is not saved and is otherwise read only on the ear's first tick, so this call is
        // what retunes the instrument when the block below changes.
        if (level.m_7702_(pos) instanceof ArcaneEarBlockEntity ear) ear.updateTone();
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // Always true, so the block counts as a signal source and neighbours ask it for the values
        // below.
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(POWERED) ? 15 : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(POWERED) ? 15 : 0;
    }
}
