// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    public enum Types { WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }

    /**
     * Does nothing here; Minecraft fills these heightmaps from the chunk.
     */
    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {}
}
