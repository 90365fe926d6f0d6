/*
 * A tough block (strength 15, resistance 30) on which no mob may spawn. Its server-side behavior
 * runs through EldritchTrapBlockEntity's tick, while the client shows rune wisps around it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.client.EldritchWisps;

public class EldritchTrapBlock extends BaseEntityBlock {
  public EldritchTrapBlock() {
    super(
        BlockBehaviour.Properties.of()
            .strength(15F, 30F)
            .noOcclusion()
            .isValidSpawn((state, world, pos, type) -> false));
  }

  @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

  @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    // Each axis offset is nextInt(2) minus nextInt(2), so it ranges from -1 to 1. A wisp is only
    // shown if that neighboring block is empty.
    BlockPos nearby = pos.offset(random.nextInt(2) - random.nextInt(2), random.nextInt(2) - random.nextInt(2), random.nextInt(2) - random.nextInt(2));
    if (level.isEmptyBlock(nearby)) EldritchWisps.rune(level, nearby.getX() + random.nextFloat(), nearby.getY() + random.nextFloat(), nearby.getZ() + random.nextFloat(), 0.5F + random.nextFloat() * 0.5F, random.nextFloat() * 0.3F, 0.9F + random.nextFloat() * 0.1F, 16 + random.nextInt(4));
  }

  @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new EldritchTrapBlockEntity(pos, state); }
  @Override
  public <T extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
    // No ticker on the client, and createTickerHelper only returns one when the type is
    // TRAP_ENTITY.
    return level.isClientSide ? null : createTickerHelper(type, TCEldritch.TRAP_ENTITY.get(), (world, pos, block, trap) -> trap.tick());
  }
  /**
   * 1 + nextInt(4) drops 1 to 4 experience.
   */
  @Override public int getExpDrop(BlockState state, net.minecraft.world.level.LevelReader world, RandomSource random, BlockPos pos, int fortune, int silkTouch) { return 1 + random.nextInt(4); }
}
