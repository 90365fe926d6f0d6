/*
 * Implements a finite fluid block whose QUANTA property drives the per-state value set in its
 * properties, the fluid state it reports, the damage dealt to living entities inside it and
 * whether a bucket can take it. Both scheduled and random ticks spread it through flow.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.AlchemyBubbleParticles;

/** Finite Liquid Death fluid block; hurts living entities inside it by its fluid level and can be
 *  picked up with a bucket when full. */
public class LiquidDeathBlock extends FiniteFluidBlock implements BucketPickup {

  public LiquidDeathBlock() {
    // In integer math QUANTA 4 gives (3 * 8) / 4 = 6 and QUANTA 1 gives 0; the cap of 15 is
    // reached only at QUANTA 9 or above.
    super(
        BlockBehaviour.Properties.m_284310_()
            .m_60910_()
            .m_60955_()
            .m_222994_()
            .m_280170_()
            .m_60977_()
            .m_278166_(PushReaction.DESTROY)
            .m_60953_(
                state -> Math.min(15, ((state.m_61143_(QUANTA) - 1) * 8) / 4)),
        1000,
        1500,
        4);
  }

  @Override
  public boolean liquidMaterial() {
    return true;
  }

  @Override
  public FluidState m_5888_(BlockState state) {
    // Copies QUANTA onto the DEATH fluid's default state, so the fluid and the block report the
    // same level.
    return TCFluids.DEATH
        .get()
        .m_76145_()
        .m_61124_(QUANTA, state.m_61143_(QUANTA));
  }

  @Override
  public VoxelShape m_5940_(
      BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return Shapes.m_83040_();
  }

  @Override
  public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    flow(level, pos, random);
  }

  @Override
  public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    flow(level, pos, random);
  }

  @Override
  public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    // Damage equals QUANTA, so a level-3 block deals 3 per call; the dissolve source lets
    // LiquidDeathDrops.drops add its table and crystals when the entity dies.
    if (!level.f_46443_ && entity instanceof LivingEntity living) {
      living.m_6469_(LiquidDeathDrops.source(level), state.m_61143_(QUANTA));
    }
  }

  @Override
  public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
    // Requires a full block (QUANTA equal to capacity()) and that the passed state still matches
    // the level, so a stale state yields nothing; a failed m_7731_ also returns the empty stack.
    if (state.m_60713_(this)
        && state.m_61143_(QUANTA) == capacity()
        && level.m_8055_(pos).equals(state)) {
      if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) {
        return ItemStack.f_41583_;
      }
      return new ItemStack(TCItems.LIQUID_DEATH_BUCKET.get());
    }
    return ItemStack.f_41583_;
  }

  @Override
  public Optional<SoundEvent> m_142298_() {
    // No sound event is supplied.
    return Optional.empty();
  }

  @Override
  public void m_214162_(
      BlockState state, net.minecraft.world.level.Level level, BlockPos pos, RandomSource random) {
    // Passes QUANTA - 1, so a level-1 block passes 0.
    AlchemyBubbleParticles.liquidDeath(level, pos, state.m_61143_(QUANTA) - 1, random);
  }
}
