// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) { this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieces = pieces; }
    public boolean m_73603_() { return !pieces.f_192741_().isEmpty(); }
    public List<StructurePiece> m_73602_() { return pieces.f_192741_(); }
    public ChunkPos m_163625_() { return chunkPos; }
    public Structure m_226861_() { return structure; }
}
