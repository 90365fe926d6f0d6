// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> f_192741_) {
}
