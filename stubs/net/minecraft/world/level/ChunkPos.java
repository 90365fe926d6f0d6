// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Chunk coordinates, packed into a long with x in the low 32 bits.
 */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) { this.f_45578_ = x; this.f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkPos(long key) { this(m_45592_(key), m_45602_(key)); }

    public static long m_45589_(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }
    public static long asLong(int x, int z) { return m_45589_(x, z); }
    public static long m_151388_(BlockPos pos) { return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public static int m_45592_(long key) { return (int) (key & 4294967295L); }
    public static int m_45602_(long key) { return (int) (key >>> 32 & 4294967295L); }
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }
    public int m_45604_() { return f_45578_ << 4; }
    public int m_45605_() { return f_45579_ << 4; }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos p && p.f_45578_ == f_45578_ && p.f_45579_ == f_45579_; }
    /**
     * Hashes as 31x+z, not the game's mixed hash.
     */
    @Override public int hashCode() { return 31 * f_45578_ + f_45579_; }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
