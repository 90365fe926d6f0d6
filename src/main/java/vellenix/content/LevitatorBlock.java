/*
 * Handles the block side of the levitator: it creates a LevitatorBlockEntity, hands ticking to
 * LevitatorBlockEntity.tick, and flags the contiguous stack of levitators directly beneath for
 * re-measurement when one is added or removed, or when its power differs from the entity's last
 * measured state. The entity's fields also decide the client sparkle.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.LevitatorEffects;

/** Levitator block; lifts entities in the open column above it while unpowered.
 *
 *  <p>Its shape is made of four thin side panels, one on each horizontal edge. */
public class LevitatorBlock extends BaseEntityBlock {

  public LevitatorBlock() {
    super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 9.0F).m_60918_(SoundType.f_56736_));
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
    // Each box is 0.01 thick against one side face (z 0, z 16, x 0, x 16), leaving the top and
    // bottom open.
    return Shapes.m_83124_(
        m_49796_(0, 0, 0, 16, 16, 0.01),
        m_49796_(0, 0, 15.99, 16, 16, 16),
        m_49796_(0, 0, 0, 0.01, 16, 16),
        m_49796_(15.99, 0, 0, 16, 16, 16));
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new LevitatorBlockEntity(pos, state);
  }

  @Override
  public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
      Level level, BlockState state, BlockEntityType<T> type) {
    // The ticker is returned only when the type matches LEVITATOR_ENTITY.
    return m_152132_(
        type,
        TCArcane.LEVITATOR_ENTITY.get(),
        (tickLevel, tickPos, tickState, blockEntity) ->
            LevitatorBlockEntity.tick(tickLevel, tickPos, tickState, blockEntity));
  }

  @Override
  public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, Direction side) {
    // A null side never connects.
    return side != null && side.m_122434_().m_122479_();
  }

  @Override
  public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
    // Levitators below re-measure their column when this one is placed.
    if (!old.m_60713_(this)) {
      // Reached only when the old state was a different block, so a state change within this same
      // block triggers no scan.
      invalidateBelow(level, pos);
    }
    super.m_6807_(state, level, pos, old, moving);
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
    // Likewise skipped when the next state is still this block.
    if (!next.m_60713_(this)) {
      invalidateBelow(level, pos);
    }
    super.m_6810_(state, level, pos, next, moving);
  }

  @Override
  public void m_6861_(
      BlockState state, Level level, BlockPos pos, Block fromBlock,
      BlockPos fromPos, boolean isMoving) {
    // A change in redstone power makes the levitators below re-measure their column.
    if (level.m_7702_(pos) instanceof LevitatorBlockEntity entity
        && entity.powered() != entity.lastPowerState) {
      // The entity at pos is not flagged itself, so its lastPowerState can stay stale for up to
      // 100 ticks, and each neighbor update until then flags the stack again.
      invalidateBelow(level, pos);
    }
    super.m_6861_(state, level, pos, fromBlock, fromPos, isMoving);
  }

  /**
   * Walks down from the block under pos while it stays at or above the bound from m_141937_ and
   * holds this block, stopping at the first gap; levitators at y 10, 11 and 12 with a change at 13
   * get flagged, then the walk stops at 9.
   */
  private void invalidateBelow(Level level, BlockPos pos) {
    var below = pos.m_7495_();
    while (below.m_123342_() >= level.m_141937_() && level.m_8055_(below).m_60713_(this)) {
      if (level.m_7702_(below) instanceof LevitatorBlockEntity entity) {
        entity.requiresUpdate = true;
      }
      below = below.m_7495_();
    }
  }

  @Override
  public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    // These are the same conditions under which the entity lifts targets, using the rangeAbove
    // from its last measurement.
    if (level.m_7702_(pos) instanceof LevitatorBlockEntity entity
        && !entity.powered()
        && entity.rangeAbove > 0) {
      LevitatorEffects.sparkle(level, pos, random);
    }
  }
}
