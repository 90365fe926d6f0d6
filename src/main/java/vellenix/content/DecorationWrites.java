/*
 * Checks a block write made during world decoration before it happens. allowed() refuses positions
 * outside the build height or in unloaded chunks. Inside a WorldGenRegion it also refuses any
 * chunk more than one away from the region's centre on either axis, and otherwise it defers to the
 * level's own write check. set() writes only when allowed() says yes and returns whether the write
 * happened.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

public class DecorationWrites {
    public static boolean allowed(WorldGenLevel level, BlockPos position) {
        if (level.m_151570_(position) || !level.m_46805_(position))
            return false;
        if (level instanceof WorldGenRegion region) {
            // Chunk coordinates come from shifting by 4. With centre chunk (0,0), x=40 gives chunk
            // 2, more than one away, so it is refused, while x=-1 gives chunk -1 and passes.
            var center = region.m_143488_();
            if (Math.abs((position.m_123341_() >> 4) - center.f_45578_) > 1 || Math.abs((position.m_123343_() >> 4) - center.f_45579_) > 1)
                return false;
        }
        return level.m_180807_(position);
    }

    public static boolean set(WorldGenLevel level, BlockPos position, BlockState state, int flags) {
        return allowed(level, position) && level.m_7731_(position, state, flags);
    }

    private DecorationWrites() {
    }
}
