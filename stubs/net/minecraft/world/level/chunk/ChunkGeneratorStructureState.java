// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGeneratorStructureState: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    /**
     * Always an empty list here; Minecraft gives the structure's placements.
     */
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) { return new ArrayList<>(); }
}
