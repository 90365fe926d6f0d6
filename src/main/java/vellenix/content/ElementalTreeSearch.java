package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ElementalTreeSearch {
    private ElementalTreeSearch() {}

    /**
     * Greedily walks from log to log: each step takes the first log within two blocks
     * (X outermost, Y from top down, Z innermost) that lies farther from the origin.
     * Loaded chunks only; the walk stops at the first candidate outside the search
     * limits or when no farther log is found.
     */
    public static BlockPos furthest(Level level, BlockPos origin) {
        BlockPos current = origin;
        // Only logs strictly farther than the best distance so far are taken, so the distance
        // keeps growing and the loop always ends.
        double best = 0D;
        while (true) {
            BlockPos next = null;
            double candidate = best;
            search:
            for (int x = -2; x <= 2; x++) for (int y = 2; y >= -2; y--) for (int z = -2; z <= 2; z++) {
                BlockPos pos = current.m_7918_(x, y, z);
                // Leaving the box of 24 blocks horizontally and 48 blocks vertically stops the
                // whole walk at the current log, not just this candidate.
                if (Math.abs(pos.m_123341_() - origin.m_123341_()) > 24 || Math.abs(pos.m_123342_() - origin.m_123342_()) > 48
                    || Math.abs(pos.m_123343_() - origin.m_123343_()) > 24) return current;
                // Positions outside the build height or in unloaded chunks are skipped.
                if (level.m_151570_(pos) || !level.m_46805_(pos)) continue;
                BlockState state = level.m_8055_(pos);
                double distance = pos.m_123331_(origin);
                // Blocks with negative hardness, which cannot be broken, are never chosen.
                if (!state.m_204336_(BlockTags.f_13106_) || state.m_60800_(level, pos) < 0F || !(distance > best)) continue;
                next = pos; candidate = distance; break search;
            }
            if (next == null) return current;
            // Each step takes the first farther log found, not the farthest one, so the result
            // depends on the scan order.
            current = next; best = candidate;
        }
    }
}
