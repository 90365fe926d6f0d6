// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class DesertPyramidPiece extends StructurePiece {
    /**
     * The piece type is null and no random facing is picked here, unlike Minecraft.
     */
    public DesertPyramidPiece(RandomSource random, int x, int z) { super(null, 0, new BoundingBox(x, 64, z, x + 20, 64 + 14, z + 20)); }
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {}
    /**
     * Places no blocks here, unlike Minecraft.
     */
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {}
}
