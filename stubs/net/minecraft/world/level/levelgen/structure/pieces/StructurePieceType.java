// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public interface StructurePieceType {
    StructurePiece m_214134_(StructurePieceSerializationContext context, CompoundTag tag);
}
