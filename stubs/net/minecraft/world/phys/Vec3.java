// Stand-in for Minecraft's net.minecraft.world.phys.Vec3: only what this mod calls, with plain bodies.
package net.minecraft.world.phys;

import java.util.EnumSet;
import java.util.Objects;
import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);
    public static final Vec3 ZERO = f_82478_;
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;
    public Vec3(double x, double y, double z) { this.f_82479_ = x; this.f_82480_ = y; this.f_82481_ = z; this.x = x; this.y = y; this.z = z; }
    public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 0.5D, p.m_123343_() + 0.5D); }
    public static Vec3 atCenterOf(Vec3i p) { return m_82512_(p); }
    public static Vec3 m_82528_(Vec3i p) { return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    public static Vec3 m_82539_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D); }
    public Vec3 m_82541_() { double d = Math.sqrt(f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_); return d < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / d, f_82480_ / d, f_82481_ / d); }
    public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }
    public Vec3 m_82537_(Vec3 o) { return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_, f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_, f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_); }
    public Vec3 m_82546_(Vec3 o) { return m_82492_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 m_82492_(double dx, double dy, double dz) { return m_82520_(-dx, -dy, -dz); }
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(f_82479_ + dx, f_82480_ + dy, f_82481_ + dz); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 scale(double f) { return m_82490_(f); }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public double distanceTo(Vec3 o) { return m_82554_(o); }
    public double m_82557_(Vec3 o) { return m_82531_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public double distanceToSqr(Vec3 o) { return m_82557_(o); }
    public double m_82531_(double x, double y, double z) { double dx = x - f_82479_, dy = y - f_82480_, dz = z - f_82481_; return dx * dx + dy * dy + dz * dz; }
    public Vec3 m_82490_(double f) { return m_82542_(f, f, f); }
    public Vec3 m_82559_(Vec3 o) { return m_82542_(o.f_82479_, o.f_82480_, o.f_82481_); }
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(f_82479_ * fx, f_82480_ * fy, f_82481_ * fz); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double length() { return m_82553_(); }
    public double m_82556_() { return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_; }
    public double lengthSqr() { return m_82556_(); }
    public Vec3 multiply(double fx, double fy, double fz) { return m_82542_(fx, fy, fz); }
    public Vec3 multiply(Vec3 o) { return m_82559_(o); }
    public Vec3 normalize() { return m_82541_(); }
    public double horizontalDistance() { return m_165924_(); }
    public double m_165924_() { return Math.sqrt(m_165925_()); }
    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
    public Vec3 lerp(Vec3 to, double d) { return m_165921_(to, d); }
    public Vec3 m_165921_(Vec3 to, double d) { return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * d, f_82480_ + (to.f_82480_ - f_82480_) * d, f_82481_ + (to.f_82481_ - f_82481_) * d); }
    /**
     * Uses Math.cos and Math.sin in double precision, while Minecraft's rotations use Mth's float
     * sine table, so results differ slightly. The same holds for m_82524_.
     */
    public Vec3 m_82496_(float a) { double c = Math.cos(a), s = Math.sin(a); return new Vec3(f_82479_, f_82480_ * c + f_82481_ * s, f_82481_ * c - f_82480_ * s); }
    public Vec3 m_82524_(float a) { double c = Math.cos(a), s = Math.sin(a); return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s); }
    public final double m_7096_() { return f_82479_; }
    public final double m_7098_() { return f_82480_; }
    public final double m_7094_() { return f_82481_; }
    public double x() { return f_82479_; }
    public double y() { return f_82480_; }
    public double z() { return f_82481_; }
    @Override public boolean equals(Object o) { return this == o || o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0; }
    @Override public int hashCode() { return Objects.hash(f_82479_, f_82480_, f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
