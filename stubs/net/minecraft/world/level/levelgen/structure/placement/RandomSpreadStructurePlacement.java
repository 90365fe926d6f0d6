// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation) { this.spacing = spacing; this.separation = separation; }
    public int m_205003_() { return spacing; }
    /**
     * Ignores the seed and separation and gives the cell corner, while Minecraft adds a seeded
     * offset inside the cell.
     */
    public ChunkPos m_227008_(long seed, int x, int z) { return new ChunkPos(Math.floorDiv(x, spacing) * spacing, Math.floorDiv(z, spacing) * spacing); }
}
