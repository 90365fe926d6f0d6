/*
 * Declares the paving block with hardness 2, blast resistance 10, a stone sound and a spawn
 * predicate that always refuses. Each placed block gets a WardingPavingBlockEntity, and only on
 * the server a ticker calls that entity's tick every game tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class WardingPavingBlock extends BaseEntityBlock {
    public WardingPavingBlock() { super(BlockBehaviour.Properties.m_284310_()
        .m_60913_(2F, 10F).m_60918_(SoundType.f_56742_).m_60922_((s, l, p, e) -> false)); }
    @Override public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new WardingPavingBlockEntity(pos, state); }
    /**
     * Returns null on the client so nothing ticks there; m_152132_ yields a ticker only when the
     * requested type matches the paving entity type.
     */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { return level.f_46443_ ? null : m_152132_(type, TCArcane.WARDING_PAVING_ENTITY.get(), (l, p, s, pave) -> pave.tick()); }
}
