/*
 * Helpers for ordering infusion pedestals around a center and for matching component lists that
 * may be rotated.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

public class InfusionOrder {
    /**
     * Drops positions in the center's column, then sorts by atan2 angle, Manhattan distance, then
     * Y. With center (0,0,0), the order is (0,0,-1) at -π/2, (1,0,0) at 0, (0,0,1) at π/2, then
     * (-1,0,0) at π.
     */
    public static List<BlockPos> clockwise(BlockPos center, List<BlockPos> positions) {
        return positions.stream().filter(position -> position.getX() != center.getX() || position.getZ() != center.getZ())
                .sorted(Comparator.comparingDouble((BlockPos position) -> Math.atan2(position.getZ() - center.getZ(),
                        position.getX() - center.getX()))
                        .thenComparingLong(position -> position.distManhattan(center))
                        .thenComparingInt(Vec3i::getY)).toList();
    }

    public static <A, B> boolean cyclicMatches(List<A> required,
                                               List<B> supplied,
                                               BiPredicate<A, B> match) {
        // Different sizes never match; two empty lists always do.
        if (required.size() != supplied.size()) return false;
        if (required.isEmpty()) return true;
        // Tries each rotation of supplied. For required [a,b,c] and supplied [c,a,b], offset 1
        // reads a, b, then wraps to c.
        for (int offset = 0; offset < supplied.size(); offset++) {
            boolean valid = true;
            for (int i = 0; i < required.size(); i++) {
                if (!match.test(required.get(i), supplied.get((offset + i) % supplied.size()))) {
                    valid = false;
                    break;
                }
            }
            if (valid) return true;
        }
        return false;
    }
}
