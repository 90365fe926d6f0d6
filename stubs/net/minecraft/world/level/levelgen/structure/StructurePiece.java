// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType f_73379_;
    protected BoundingBox f_73383_;
    protected int f_73384_;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) { this.f_73379_ = type; this.f_73384_ = genDepth; this.f_73383_ = box; }
    public StructurePiece(StructurePieceType type, CompoundTag tag) { this(type, tag.m_128451_("GD"), box(tag.m_128465_("BB"))); }

    /**
     * A BB array without six values gives a one-block box at the origin here, while Minecraft
     * throws instead.
     */
    private static BoundingBox box(int[] values) { return values.length == 6 ? new BoundingBox(values[0], values[1], values[2], values[3], values[4], values[5]) : new BoundingBox(0, 0, 0, 0, 0, 0); }

    public final CompoundTag m_192644_(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("GD", f_73384_);
        // No piece type id or orientation is written here, unlike Minecraft.
        tag.m_128385_("BB", new int[] { f_73383_.m_162395_(), f_73383_.m_162396_(), f_73383_.m_162398_(), f_73383_.m_162399_(), f_73383_.m_162400_(), f_73383_.m_162401_() });
        m_183620_(context, tag);
        return tag;
    }
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);
    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);
    public BoundingBox m_73547_() { return f_73383_; }
}
