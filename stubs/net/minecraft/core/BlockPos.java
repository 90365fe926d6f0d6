// Stand-in for Minecraft's net.minecraft.core.BlockPos: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    public static final BlockPos ZERO = f_121853_;
    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }
    public static BlockPos containing(Position p) { return m_274446_(p); }
    public static long m_121882_(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; }
    public static int m_121983_(long l) { return (int) (l << 0 >> 38); }
    public static int m_122008_(long l) { return (int) (l << 52 >> 52); }
    public static int m_121999_(long l) { return (int) (l << 26 >> 38); }
    public static BlockPos m_122022_(long l) { return new BlockPos(m_121983_(l), m_122008_(l), m_121999_(l)); }
    public static BlockPos of(long l) { return m_122022_(l); }
    public long m_121878_() { return m_121882_(x, y, z); }
    public long asLong() { return m_121878_(); }
    @Override public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos offset(Vec3i v) { return m_121955_(v); }
    @Override public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    @Override public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); }
    public BlockPos subtract(Vec3i v) { return m_121996_(v); }
    public BlockPos m_7494_() { return m_121945_(Direction.UP); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122012_() { return m_121945_(Direction.NORTH); }
    public BlockPos m_122013_(int n) { return m_5484_(Direction.NORTH, n); }
    public BlockPos m_122019_() { return m_121945_(Direction.SOUTH); }
    public BlockPos m_122020_(int n) { return m_5484_(Direction.SOUTH, n); }
    public BlockPos m_122024_() { return m_121945_(Direction.WEST); }
    public BlockPos m_122025_(int n) { return m_5484_(Direction.WEST, n); }
    public BlockPos m_122029_() { return m_121945_(Direction.EAST); }
    public BlockPos m_122030_(int n) { return m_5484_(Direction.EAST, n); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos above(int n) { return m_6630_(n); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos below(int n) { return m_6625_(n); }
    public BlockPos east() { return m_122029_(); }
    public BlockPos m_121945_(Direction d) { return new BlockPos(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_()); }
    public BlockPos m_5484_(Direction d, int n) { return n == 0 ? m_7949_() : new BlockPos(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }
    public BlockPos relative(Direction d) { return m_121945_(d); }
    public BlockPos relative(Direction d, int n) { return m_5484_(d, n); }
    public BlockPos m_175288_(int y) { return new BlockPos(x, y, z); }
    public BlockPos m_7949_() { return this; }
    public BlockPos immutable() { return m_7949_(); }
    public net.minecraft.world.phys.Vec3 m_252807_() { return new net.minecraft.world.phys.Vec3(x + 0.5, y + 0.5, z + 0.5); }
    public net.minecraft.world.phys.Vec3 getCenter() { return m_252807_(); }
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) { return m_121976_(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) { return m_121940_(a, b); }
    /**
     * Builds every position at once into a list of separate BlockPos objects, with x changing
     * fastest, then z, then y. Minecraft's version instead returns a lazy iterable that reuses one
     * MutableBlockPos and steps x, then y, then z. So for the box from (0,0,0) to (1,1,1), the
     * third position here is (0,0,1), where Minecraft gives (0,1,0).
     */
    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) { List<BlockPos> l = new ArrayList<>(); for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) l.add(new BlockPos(x, y, z)); return l; }
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos m_122173_(Direction d) { return m_122175_(d, 1); }
        public MutableBlockPos m_122175_(Direction d, int n) { return m_122178_(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); }
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }
        public MutableBlockPos m_142448_(int y) { this.y = y; return this; }
        public MutableBlockPos set(int x, int y, int z) { return m_122178_(x, y, z); }
        public MutableBlockPos move(Direction d) { return m_122173_(d); }
    }
}
