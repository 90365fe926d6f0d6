/*
 * Block for the essentia reservoir, which renders as a model, ticks its block entity and drives
 * comparators from the stored amount. When a reservoir with enough essentia is removed, it makes a
 * harmless blast and scatters flux blocks around the spot. Flux placed below the block is goo, and
 * flux at or above it is gas.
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

public class EssentiaReservoirBlock extends BaseEntityBlock {
    public EssentiaReservoirBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(2f, 17f).m_60918_(SoundType.f_56743_).m_60955_()); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EssentiaReservoirBlockEntity(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is given only for the reservoir entity type and calls its tick on both sides.
        return type == TCArcane.ESSENTIA_RESERVOIR_ENTITY.get() ? (world, pos, block, entity) -> ((EssentiaReservoirBlockEntity)entity).tick() : null;
    }
    @Override public boolean m_7278_(BlockState state) { return true; }
    @Override public int m_6782_(BlockState state, Level level, BlockPos pos) {
        int amount = level.m_7702_(pos) instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.amount() : 0;
        // Empty gives 0, any essentia gives at least 1, and a full reservoir gives 14 + 1 = 15.
        return (amount * 14) / EssentiaReservoirBlockEntity.CAPACITY + (amount > 0 ? 1 : 0);
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // A state change to the same block keeps the contents and spills nothing.
        if (state.m_60713_(replacement.m_60734_())) return;
        // Read before super.onRemove, which removes the block entity; under 16 essentia the spill
        // is 0.
        int spill = level.m_7702_(pos) instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.amount() / 16 : 0;
        super.m_6810_(state, level, pos, replacement, moving);
        if (level.f_46443_ || spill == 0) return;
        // Breaking a filled reservoir bursts and scatters flux: goo below the block, gas at or above it.
        level.m_255391_(null, pos.m_123341_()+0.5, pos.m_123342_()+0.5, pos.m_123343_()+0.5, 1f, false, Level.ExplosionInteraction.NONE);
        int placed = 0;
        for (int i = 0; i < 50; i++) {
            // Each axis offset is the difference of two values from 0 to 4, so it falls in −4..4
            // and clusters near 0.
            BlockPos target = pos.m_7918_(level.f_46441_.m_188503_(5) - level.f_46441_.m_188503_(5), level.f_46441_.m_188503_(5) - level.f_46441_.m_188503_(5), level.f_46441_.m_188503_(5) - level.f_46441_.m_188503_(5));
            // Skips positions outside the build height, in unloaded chunks or not air.
            if (level.m_151570_(target) || !level.m_46805_(target) || !level.m_46859_(target)) continue;
            FiniteFluidBlock fluid = target.m_123342_() < pos.m_123342_() ? (FiniteFluidBlock) TCArcane.FLUX_GOO.get() : (FiniteFluidBlock) TCArcane.FLUX_GAS.get();
            level.m_7731_(target, fluid.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 1), 3);
            // The check runs after placing, so spill + 1 blocks are placed: with a spill of 2,
            // three blocks of quanta 1 appear, unless the 50 tries run out first.
            if (placed++ >= spill) return;
        }
    }
}
