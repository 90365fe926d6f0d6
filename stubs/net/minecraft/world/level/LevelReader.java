// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Chunk, biome and height queries give null, false or zero here, so no chunk reads as loaded and
 * heightmaps read 0.
 */
public interface LevelReader extends BlockAndTintGetter, EntityGetter {
    /**
     * A null state counts as empty, so with the default getter every position reads as air.
     */
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos) == null || m_8055_(pos).m_60795_(); }
    default boolean isEmptyBlock(BlockPos pos) { return m_46859_(pos); }
    default Holder<Biome> m_204166_(BlockPos pos) { return null; }
    default Holder<Biome> m_203495_(int x, int y, int z) { return null; }
    default boolean m_46805_(BlockPos pos) { return false; }
    default boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }
    default boolean m_46832_(BlockPos from, BlockPos to) { return false; }
    default boolean m_7232_(int x, int z) { return false; }
    default ChunkAccess m_6325_(int x, int z) { return null; }
    default ChunkAccess m_46819_(int x, int z, ChunkStatus status) { return m_6325_(x, z); }
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default int m_6924_(Heightmap.Types type, int x, int z) { return 0; }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return pos; }
    default int m_46803_(BlockPos pos) { return 0; }
    default int m_46849_(BlockPos pos, int darkening) { return 0; }
    default RegistryAccess m_9598_() { return null; }
    default int m_5736_() { return 63; }
    default DimensionType m_6042_() { return null; }
    default boolean m_45784_(Entity entity) { return true; }
    default boolean m_45786_(Entity entity) { return true; }
    default boolean m_45756_(Entity entity, AABB box) { return true; }
    default boolean m_46855_(AABB box) { return false; }
}
