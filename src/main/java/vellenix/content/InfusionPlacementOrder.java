/*
 * Chooses which positions around a center get filled and in what order. select takes the position
 * closest in angle to the facing direction first. After that it takes the point mirror of the last
 * pick when that is in the pool, and otherwise the position whose nearest pick is farthest in
 * angle. counterclockwise then sorts the picks by angle, starting from the first one.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

public class InfusionPlacementOrder {
  private static double angle(BlockPos center, BlockPos p) {
    // +x gives angle 0 and -z gives pi/2, so a position 3 blocks toward -z gives atan2(3, 0) =
    // pi/2.
    return Math.atan2(-(p.m_123343_() - center.m_123343_()), p.m_123341_() - center.m_123341_());
  }

  private static double positive(double a) {
    double turn = Math.PI * 2.0;
    // The double modulo maps any angle into [0, 2pi), so -pi/2 becomes 3pi/2.
    return ((a % turn) + turn) % turn;
  }

  private static double distance(double a, double b) {
    double d = positive(a - b);
    return Math.min(d, Math.PI * 2.0 - d);
  }

  // Point reflection through the center on the horizontal plane.
  private static BlockPos mirror(BlockPos center, BlockPos p) {
    return new BlockPos(2 * center.m_123341_() - p.m_123341_(), p.m_123342_(), 2 * center.m_123343_() - p.m_123343_());
  }

  public static List<BlockPos> select(BlockPos center, List<BlockPos> candidates, int count, Direction facing) {
    if (count < 0 || count > candidates.size()) {
      throw new IllegalArgumentException("Insufficient pedestals");
    }
    // available never shrinks, so a position still counts as paired after its mirror has already
    // been picked.
    HashSet<BlockPos> available = new HashSet<>(candidates);
    ArrayList<BlockPos> remaining = new ArrayList<>(candidates);
    ArrayList<BlockPos> selected = new ArrayList<>();
    double firstAngle = Math.atan2(-facing.m_122431_(), facing.m_122429_());
    Comparator<BlockPos> tie = Comparator.comparingLong((BlockPos p) -> p.m_123333_(center))
        .thenComparingInt(Vec3i::m_123342_).thenComparingInt(Vec3i::m_123341_).thenComparingInt(Vec3i::m_123343_);
    while (selected.size() < count) {
      var paired = remaining.stream().filter(p -> available.contains(mirror(center, p))).toList();
      var pool = paired.isEmpty() ? List.copyOf(remaining) : paired;
      BlockPos next;
      if (selected.isEmpty()) {
        next = pool.stream()
            .min(Comparator.comparingDouble((BlockPos p) -> distance(angle(center, p), firstAngle)).thenComparing(tie))
            .orElseThrow();
      } else {
        BlockPos opposite = mirror(center, selected.get(selected.size() - 1));
        // Worked example: facing -z, a center at x,z (0,0), candidates (0,-3), (0,3), (3,0) and
        // (-3,0), and count 3. The first pick is (0,-3) at pi/2, then its mirror (0,3). Both side
        // positions are pi/2 from the picks, and the tie order puts x -3 first.
        next = pool.contains(opposite) ? opposite
            : pool.stream()
                .min(Comparator
                    .comparingDouble((BlockPos p) -> -selected.stream()
                        .mapToDouble(s -> distance(angle(center, p), angle(center, s))).min().orElse(0.0))
                    .thenComparing(tie))
                .orElseThrow();
      }
      selected.add(next);
      remaining.remove(next);
    }
    return List.copyOf(selected);
  }

  public static List<BlockPos> counterclockwise(BlockPos center, List<BlockPos> selected) {
    if (selected.isEmpty()) {
      return List.of();
    }
    double start = angle(center, selected.get(0));
    // The first pick has offset 0 and the sort is stable, so it stays first.
    return selected.stream().sorted(Comparator.comparingDouble(p -> positive(angle(center, p) - start))).toList();
  }
}
