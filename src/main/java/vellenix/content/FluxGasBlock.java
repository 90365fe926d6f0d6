/*
 * Defines a finite gas block whose level is the QUANTA property, copied onto its fluid state.
 * Random and scheduled ticks both hand it to the inherited flow. Entities inside may get one of
 * two effects, and each exposure spends one level of gas. Gas of two quanta or fewer can be
 * replaced by a placed block.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FluxGasBlock extends FiniteFluidBlock {
    public FluxGasBlock() {
        // The lambda maps QUANTA to a per-state value by integer division: quanta 8 gives (8 - 1)
        // * 7 / 8 = 6, and quanta 1 gives 0.
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_().m_222994_().m_60977_()
                        .m_278166_(PushReaction.DESTROY)
                        .m_60953_(state -> (state.m_61143_(QUANTA) - 1) * 7 / 8),
                -4, 2500);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // Copies QUANTA onto the gas fluid's default state, so the fluid reported here always
        // matches the block's level.
        return TCFluids.GAS.get().m_76145_().m_61124_(QUANTA, state.m_61143_(QUANTA));
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos target, RandomSource random) {
        flow(level, target, random);
    }

    /**
     * Scheduled ticks do the same as random ticks, so either kind of tick moves the gas.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos target, RandomSource random) {
        flow(level, target, random);
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // Only thin gas can be replaced by placed blocks.
        return state.m_61143_(QUANTA) <= 2;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Acts only when f_46443_ is false and a one-in-ten roll passes. It skips TaintedMob
        // instances, living entities for which m_21222_ is true, and any entity already under
        // either effect, so an effect is not refreshed while it lasts.
        if (!level.f_46443_ && level.f_46441_.m_188503_(10) == 0 && entity instanceof LivingEntity living &&
                !(entity instanceof TaintedMob) &&
                !living.m_21222_() &&
                !living.m_21023_(TCEffects.VIS_EXHAUST.get()) &&
                !living.m_21023_(MobEffects.f_19604_)) {
            var metadata = state.m_61143_(QUANTA) - 1;

            // A coin flip picks the effect. At quanta 8 (metadata 7) the first gives amplifier 7 /
            // 3 = 2 for 1200 ticks with no curative items; the second lasts 80 + 7 * 20 = 220
            // ticks at amplifier 0.
            if (level.f_46441_.m_188499_()) {
                var effect = new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 1200, metadata / 3, true, true);
                effect.setCurativeItems(List.of());

                living.m_7292_(effect);
            } else {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80 + metadata * 20, 0, false, true));
            }

            // Exposure consumes one level of gas.
            if (metadata > 0) {
                level.m_7731_(pos, state.m_61124_(QUANTA, metadata), 3);
            } else {
                // At quanta 1 the last level is used up, so the cell becomes the default state of
                // Blocks.f_50016_ rather than a QUANTA of 0.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
