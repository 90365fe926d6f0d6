// Stand-in for Minecraft's net.minecraft.core.Vec3i: only what this mod calls, with plain bodies.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x, y, z;
    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    protected Vec3i m_142448_(int y) { this.y = y; return this; }
    public Vec3i m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz); }
    public Vec3i m_121955_(Vec3i o) { return m_7918_(o.x, o.y, o.z); }
    public Vec3i m_121996_(Vec3i o) { return m_7918_(-o.x, -o.y, -o.z); }
    public double m_123331_(Vec3i o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public double m_203193_(net.minecraft.core.Position p) { double dx = x + 0.5 - p.m_7096_(), dy = y + 0.5 - p.m_7098_(), dz = z + 0.5 - p.m_7094_(); return dx * dx + dy * dy + dz * dz; }
    public boolean m_203195_(Position p, double d) { return m_203193_(p) < d * d; }
    public int distManhattan(Vec3i o) { return m_123333_(o); }
    public int m_123333_(Vec3i o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); }
    public int m_123304_(Direction.Axis axis) { return axis.m_7863_(x, y, z); }
    public int get(Direction.Axis axis) { return m_123304_(axis); }
    @Override public boolean equals(Object o) { return this == o || o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
