/*
 * Each tick first re-measures the range when due, then pushes qualifying entities in the column
 * upward unless the block is powered. LevitatorBlock reads requiresUpdate, lastPowerState,
 * powered() and rangeAbove to schedule re-measurement and sparkles.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.client.LevitatorEffects;

/** Lifts items, pushable entities and horses in the open column above the levitator. The column is
 *  re-measured every 100 ticks or when marked for update; each unpowered levitator stacked directly
 *  below adds 10 blocks of range. */
public class LevitatorBlockEntity extends BlockEntity {

  private int counter;
  public int rangeAbove;
  /**
   * Starts true so the first tick measures the column at once.
   */
  public boolean requiresUpdate = true;
  public boolean lastPowerState;

  public LevitatorBlockEntity(BlockPos pos, BlockState state) {
    super(TCArcane.LEVITATOR_ENTITY.get(), pos, state);
  }

  public boolean powered() {
    // False while no level is set; otherwise checks this position and the one directly above with
    // m_276867_.
    return f_58857_ != null
        && (f_58857_.m_276867_(f_58858_) || f_58857_.m_276867_(f_58858_.m_7494_()));
  }

  public static void tick(Level level, BlockPos pos, BlockState state, LevitatorBlockEntity entity) {
    if (++entity.counter % 100 == 0 || entity.requiresUpdate) {
      entity.lastPowerState = entity.powered();
      entity.requiresUpdate = false;
      var range = 10;
      var below = pos.m_7495_();
      // Stops at the first levitator where m_276867_ holds; two unpowered levitators below give 10
      // + 10 + 10 = 30.
      while (below.m_123342_() >= level.m_141937_()
          && level.m_8055_(below).m_60713_(TCArcane.LEVITATOR.get())
          && !level.m_276867_(below)) {
        range += 10;
        below = below.m_7495_();
      }
      entity.rangeAbove = 0;
      // Counts positions upward until it reaches range, the bound from m_151558_, or a state
      // passing m_60804_; with range 30 and such a state three blocks up, rangeAbove ends at 2.
      while (entity.rangeAbove < range && pos.m_123342_() + 1 + entity.rangeAbove < level.m_151558_()) {
        var checkPos = pos.m_6630_(1 + entity.rangeAbove);
        if (level.m_8055_(checkPos).m_60804_(level, checkPos)) {
          break;
        }
        entity.rangeAbove++;
      }
    }

    // Power is read every tick, so powering stops lifting before the next measurement.
    if (entity.rangeAbove <= 0 || entity.powered()) {
      return;
    }

    var shift = level.f_46443_ && LevitatorEffects.shiftDown();
    var column =
        new AABB(
            pos.m_123341_(),
            pos.m_123342_() + 1,
            pos.m_123343_(),
            pos.m_123341_() + 1,
            pos.m_123342_() + 1 + entity.rangeAbove,
            pos.m_123343_() + 1);
    for (Entity target : level.m_45933_(null, column)) {
      if (target instanceof ItemEntity || target.m_6094_() || target instanceof AbstractHorse) {
        Vec3 velocity = target.m_20184_();
        double y = velocity.f_82480_;
        // With shift, only downward speed shrinks by 0.9 per tick; otherwise 0.1 is added while
        // below 0.35, so 0.3 becomes 0.4 and 0.4 is left alone.
        if (shift) {
          if (y < 0) {
            y *= 0.9F;
          }
        } else if (y < 0.35F) {
          y += 0.1F;
        }
        target.m_20334_(velocity.f_82479_, y, velocity.f_82481_);
        target.f_19789_ = 0;
      }
    }
  }
}
