/*
 * Defines a finite goo block whose level is the QUANTA property, mirrored in its fluid state; most
 * outcomes use metadata, which is QUANTA minus one. It slows entities inside it, gives living ones
 * an effect and feeds slimes that are smaller than the goo. On random or scheduled ticks it first
 * flows, then may spawn a slime, taint the column, or decay and release gas above.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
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

import vellenix.client.CrucibleEffects;
import vellenix.config.TCConfig;

public class FluxGooBlock extends FiniteFluidBlock {
    public FluxGooBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_().m_222994_().m_60977_()
                        .m_278166_(PushReaction.DESTROY)
                        .m_60953_(state -> (state.m_61143_(QUANTA) - 1) * 7 / 8),
                8, 6000);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return TCFluids.GOO.get().m_76145_().m_61124_(QUANTA, state.m_61143_(QUANTA));
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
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
        var metadata = state.m_61143_(QUANTA) - 1;

        // On a coin flip, a slime smaller than metadata grows by one size and the goo pays one
        // quantum. At metadata 1 this removes the block rather than leaving quanta 1.
        if (entity instanceof ThaumicSlimeEntity slime) {
            if (!level.f_46443_ && slime.slimeSize() < metadata) {
                if (level.f_46441_.m_188499_()) {
                    slime.setSlimeSize(slime.slimeSize() + 1);

                    if (metadata > 1) {
                        level.m_7731_(pos, state.m_61124_(QUANTA, metadata), 3);
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        } else {
            // Horizontal velocity is scaled by 1 - QUANTA / 8, so quanta 8 stops sideways motion
            // and quanta 4 halves it. This runs on both sides; only the effect below is limited by
            // f_46443_.
            var friction = 1 - state.m_61143_(QUANTA) / 8.0;
            entity.m_20256_(entity.m_20184_().m_82542_(friction, 1, friction));

            if (!level.f_46443_ && entity instanceof LivingEntity living) {
                // Unlike the gas, there is no roll and no check for an existing effect, so every
                // contact reapplies the 600-tick effect.
                var effect = new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 600, metadata / 3, true, true);
                effect.setCurativeItems(List.of());
                living.m_7292_(effect);
            }
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos target, RandomSource random) {
        flow(level, target, random);

        // The state is read again after flow, which may have changed or emptied the target. A cell
        // that no longer holds this block counts as metadata 0.
        var targetState = level.m_8055_(target);
        var targetMetadata = targetState.m_60713_(this) ? targetState.m_61143_(QUANTA) - 1 : 0;
        var above = level.m_46859_(target.m_7494_());

        // The branches are tried in order. Metadata 2 to 5 with above true spawns a size 1 slime
        // at 1 in 25. Metadata 6 or more with above true spawns a size 2 slime at 1 in 25, or
        // taints at 1 in 50 when the config allows. Everything else, including a failed roll at
        // metadata 2 to 5, falls to the 1 in 30 decay.
        if (targetMetadata >= 2 && targetMetadata < 6 && above && random.m_188503_(25) == 0) {
            spawnSlime(level, target, 1);
        } else if (targetMetadata >= 6 && above) {
            if (random.m_188503_(25) == 0) {
                spawnSlime(level, target, 2);
            } else if (TCConfig.SERVER.taintFromFlux.get() && random.m_188503_(50) == 0) {
                WorldBiomeChanges.changeColumn(level, target, TCBiomes.TAINTED_LAND);
                var fibre = TCArcane.TAINT_FIBRES.get();
                level.m_7731_(target, TaintFibreBlock.faces(fibre.m_49966_(), level, target), 3);
                level.m_7696_(target, fibre, 1, 0);
            }
        } else if (random.m_188503_(30) == 0) {
            if (!targetState.m_60713_(this)) {
                return;
            }

            if (targetMetadata == 0) {
                level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
            } else {
                level.m_7731_(target, targetState.m_61124_(QUANTA, targetMetadata), 3);

                // Half of the decay steps that leave goo behind also place flux gas in the cell
                // above, when above is true.
                if (random.m_188499_() && above) {
                    level.m_7731_(target.m_7494_(), TCArcane.FLUX_GAS.get().m_49966_(), 3);
                }
            }
        }
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos target, RandomSource random) {
        // Scheduled ticks run exactly the random-tick logic.
        m_213897_(state, level, target, random);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        CrucibleEffects.goo(level, pos, state.m_61143_(QUANTA) - 1);
    }

    /**
     * Places the slime at the cell's horizontal center and floor height. The goo is removed and
     * the sound played only if m_7967_ accepts the entity, so a failed spawn keeps the goo.
     */
    private void spawnSlime(ServerLevel level, BlockPos target, int size) {
        var slime = TCEntities.THAUMIC_SLIME.get().m_20615_(level);

        if (slime == null) {
            return;
        }

        slime.m_7678_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 0, 0);
        slime.setSlimeSize(size);

        if (level.m_7967_(slime)) {
            level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
            slime.m_5496_(TCSounds.GORE.get(), 1, 1);
        }
    }
}
