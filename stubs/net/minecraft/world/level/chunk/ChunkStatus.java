// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkStatus: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import java.util.EnumSet;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkStatus {
    public static final ChunkStatus f_62314_ = new ChunkStatus("empty", EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts", EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    public static final ChunkStatus f_62320_ = new ChunkStatus("carvers", EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    /**
     * The full status here reports all six heightmap types, the two worldgen ones included, while
     * Minecraft's full status lists only the four non-worldgen types.
     */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full", EnumSet.allOf(Heightmap.Types.class));

    public enum ChunkType { PROTOCHUNK, LEVELCHUNK }

    private final String name;
    private final EnumSet<Heightmap.Types> heightmapsAfter;

    private ChunkStatus(String name, EnumSet<Heightmap.Types> heightmapsAfter) { this.name = name; this.heightmapsAfter = heightmapsAfter; }
    public EnumSet<Heightmap.Types> m_62500_() { return heightmapsAfter; }
    @Override public String toString() { return name; }
}
