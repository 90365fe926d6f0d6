package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Groups log blocks into families; logs of the same family count as the same block.
    Family 0 means the block is not a log. */
public class LegacyWoodLogs {

  private LegacyWoodLogs() {}

  /**
   * Families are fixed: magical logs are 3, the first eight vanilla blocks 1, the next four 2,
   * anything else 0.
   */
  private static int family(Block block) {
    if (block instanceof MagicalLogBlock) {
      return 3;
    }
    if (block == Blocks.f_49999_
        || block == Blocks.f_50011_
        || block == Blocks.f_50000_
        || block == Blocks.f_50012_
        || block == Blocks.f_50001_
        || block == Blocks.f_50013_
        || block == Blocks.f_50002_
        || block == Blocks.f_50014_) {
      return 1;
    }
    if (block == Blocks.f_50003_
        || block == Blocks.f_50015_
        || block == Blocks.f_50004_
        || block == Blocks.f_50043_) {
      return 2;
    }
    return 0;
  }

  public static boolean isLog(BlockState state) {
    return family(state.m_60734_()) != 0;
  }

  /**
   * Two non-logs never match, because family 0 is rejected before the comparison.
   */
  public static boolean sameBlock(Block first, Block second) {
    var group = family(first);
    return group != 0 && group == family(second);
  }
}
