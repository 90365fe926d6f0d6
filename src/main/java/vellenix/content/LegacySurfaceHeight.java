/*
 * Finds a column's surface height for generation code. It picks a heightmap the chunk can supply,
 * scans down from just below its top to the first block whose m_60739_ value is positive, and
 * returns the cell above it. If no block qualifies, it returns the level's minimum height.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** Uses the live surface heightmap where a chunk has one, falling back to the worldgen heightmap otherwise. */
public class LegacySurfaceHeight {
    private LegacySurfaceHeight() {}

    static Heightmap.Types mapFor(ChunkAccess chunk) {
        // WORLD_SURFACE_WG is chosen only for a chunk that is neither a LevelChunk nor an
        // ImposterProtoChunk and whose reported heightmap set lacks WORLD_SURFACE.
        return !(chunk instanceof LevelChunk) && !(chunk instanceof ImposterProtoChunk)
                && !chunk.m_6415_().m_62500_().contains(Heightmap.Types.WORLD_SURFACE)
                ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
    }

    static int nonAirTop(WorldGenLevel level, int x, int z) {
        // The shift x >> 4 rounds toward negative infinity, so x = -1 maps to chunk -1, not chunk
        // 0.
        return level.m_6924_(mapFor(level.m_6325_(x >> 4, z >> 4)), x, z);
    }

    public static int at(WorldGenLevel level, int x, int z) {
        int y = nonAirTop(level, x, z) - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        for (; y >= level.m_141937_(); y--) {
            pos.m_142448_(y);
            if (level.m_8055_(pos).m_60739_(level, pos) > 0) return y + 1;
        }
        return level.m_141937_();
    }
}
