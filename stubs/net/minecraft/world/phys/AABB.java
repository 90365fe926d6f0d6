// Stand-in for Minecraft's net.minecraft.world.phys.AABB: only what this mod calls, with plain bodies.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;
    public final double minX, minY, minZ, maxX, maxY, maxZ;
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) { f_82288_ = minX = Math.min(x1, x2); f_82289_ = minY = Math.min(y1, y2); f_82290_ = minZ = Math.min(z1, z2); f_82291_ = maxX = Math.max(x1, x2); f_82292_ = maxY = Math.max(y1, y2); f_82293_ = maxZ = Math.max(z1, z2); }
    public AABB(BlockPos pos) { this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1); }
    public AABB(BlockPos a, BlockPos b) { this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_()); }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }
    public static AABB m_165882_(Vec3 c, double dx, double dy, double dz) { return new AABB(c.f_82479_ - dx / 2, c.f_82480_ - dy / 2, c.f_82481_ - dz / 2, c.f_82479_ + dx / 2, c.f_82480_ + dy / 2, c.f_82481_ + dz / 2); }
    public double m_82374_(Direction.Axis axis) { return axis == Direction.Axis.X ? f_82291_ : axis == Direction.Axis.Y ? f_82292_ : f_82293_; }
    public AABB m_82363_(double x, double y, double z) { double a = f_82288_, b = f_82289_, c = f_82290_, d = f_82291_, e = f_82292_, f = f_82293_; if (x < 0) a += x; else if (x > 0) d += x; if (y < 0) b += y; else if (y > 0) e += y; if (z < 0) c += z; else if (z > 0) f += z; return new AABB(a, b, c, d, e, f); }
    public AABB m_82369_(Vec3 v) { return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public AABB m_82377_(double x, double y, double z) { return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z); }
    public AABB m_82400_(double d) { return m_82377_(d, d, d); }
    public AABB inflate(double d) { return m_82400_(d); }
    public AABB inflate(double x, double y, double z) { return m_82377_(x, y, z); }
    public AABB m_82367_(AABB o) { return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_), Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_)); }
    public AABB m_82386_(double x, double y, double z) { return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z); }
    public AABB m_82338_(BlockPos p) { return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public AABB move(double x, double y, double z) { return m_82386_(x, y, z); }
    public boolean m_82381_(AABB o) { return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_); }
    public boolean intersects(AABB o) { return m_82381_(o); }
    public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) { return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1; }
    public boolean m_82390_(Vec3 v) { return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public boolean contains(Vec3 v) { return m_82390_(v); }
    public boolean m_82393_(double x, double y, double z) { return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_; }
    public boolean contains(double x, double y, double z) { return m_82393_(x, y, z); }
    public double m_82309_() { return (m_82362_() + m_82376_() + m_82385_()) / 3.0D; }
    public double m_82362_() { return f_82291_ - f_82288_; }
    public double m_82376_() { return f_82292_ - f_82289_; }
    public double m_82385_() { return f_82293_ - f_82290_; }
    /**
     * A start point inside the box gives the start point itself, since t0 stays 0. Minecraft's
     * clip tests only the faces the segment enters, so it finds no hit there.
     */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) { double t0 = 0.0D, t1 = 1.0D; double[] s = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_}, lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_}; for (int i = 0; i < 3; i++) { if (Math.abs(d[i]) < 1.0E-12D) { if (s[i] < lo[i] || s[i] > hi[i]) return Optional.empty(); } else { double a = (lo[i] - s[i]) / d[i], b = (hi[i] - s[i]) / d[i]; if (a > b) { double t = a; a = b; b = t; } t0 = Math.max(t0, a); t1 = Math.min(t1, b); if (t0 > t1) return Optional.empty(); } } return Optional.of(new Vec3(s[0] + d[0] * t0, s[1] + d[1] * t0, s[2] + d[2] * t0)); }
    public Optional<Vec3> clip(Vec3 from, Vec3 to) { return m_82371_(from, to); }
    public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); }
    public Vec3 getCenter() { return m_82399_(); }
    /**
     * Corners are compared with ==, so 0.0 equals -0.0 here, while Minecraft's AABB compares them
     * with Double.compare.
     */
    @Override public boolean equals(Object o) { return this == o || o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_ && b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_; }
    @Override public int hashCode() { return java.util.Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_); }
    @Override public String toString() { return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]"; }
}
