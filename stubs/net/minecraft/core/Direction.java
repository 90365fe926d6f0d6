// Stand-in for Minecraft's net.minecraft.core.Direction: only what this mod calls, with plain bodies.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN(0, 1, -1, "down", AxisDirection.NEGATIVE, Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", AxisDirection.POSITIVE, Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", AxisDirection.NEGATIVE, Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", AxisDirection.POSITIVE, Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", AxisDirection.NEGATIVE, Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", AxisDirection.POSITIVE, Axis.X, 1, 0, 0);
    private final int data3d, oppositeIndex, data2d;
    private final String name;
    private final AxisDirection axisDirection;
    private final Axis axis;
    private final Vec3i normal;
    private static final Direction[] BY_2D = { SOUTH, WEST, NORTH, EAST };
    Direction(int data3d, int oppositeIndex, int data2d, String name, AxisDirection axisDirection, Axis axis, int dx, int dy, int dz) { this.data3d = data3d; this.oppositeIndex = oppositeIndex; this.data2d = data2d; this.name = name; this.axisDirection = axisDirection; this.axis = axis; this.normal = new Vec3i(dx, dy, dz); }
    public int m_122411_() { return data3d; }
    public int m_122416_() { return data2d; }
    public AxisDirection m_122421_() { return axisDirection; }
    public Direction m_122424_() { return values()[oppositeIndex]; }
    public Direction m_122427_() { switch (this) { case NORTH: return EAST; case EAST: return SOUTH; case SOUTH: return WEST; case WEST: return NORTH; default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this); } }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    public String m_122433_() { return name; }
    public String getName() { return name; }
    public Axis m_122434_() { return axis; }
    public Axis getAxis() { return axis; }
    public Vec3i m_122436_() { return normal; }
    public float m_122435_() { return (float) ((data2d & 3) * 90); }
    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }
    public static Direction m_122407_(int i) { return BY_2D[Math.abs(i % 4)]; }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }
    public static Direction m_122402_(String name) { for (Direction d : values()) if (d.name.equals(name)) return d; return null; }
    public static Direction byName(String name) { return m_122402_(name); }
    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }
    public enum Axis implements net.minecraft.util.StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        public String getName() { return name; }
        public boolean m_122478_() { return this == Y; }
        public boolean m_122479_() { return this != Y; }
        public Plane m_122493_() { return this == Y ? Plane.VERTICAL : Plane.HORIZONTAL; }
        public int m_7863_(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        public int choose(int x, int y, int z) { return m_7863_(x, y, z); }
        public double choose(double x, double y, double z) { return m_6150_(x, y, z); }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_() == this; }
        @Override public String m_7912_() { return name; }
        @Override public String toString() { return name; }
    }
    public enum AxisDirection {
        POSITIVE("Towards positive"), NEGATIVE("Towards negative");
        private final String name;
        AxisDirection(String name) { this.name = name; }
        @Override public String toString() { return name; }
    }
    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        public Stream<Direction> m_122557_() { return Arrays.stream(faces); }
        public Stream<Direction> stream() { return m_122557_(); }
        @Override public boolean test(Direction d) { return d != null && d.m_122434_().m_122493_() == this; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
