/*
 * Builds a branching bolt between two points from a seeded Random, so the same seed, endpoints and
 * parameters always yield the same edges. The constructor starts from one edge and, over seven
 * passes, splits every edge at a displaced midpoint, sometimes adding a dimmer fork, and keeps
 * previous/next links for joining strips. It then sorts the edges brightest first and stores an
 * unmodifiable copy. Afterwards tick moves age toward lifetime, expired reports the end, and
 * visibleSegments turns age into a count out of 128.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/** Deterministic recursive midpoint displacement used by lightning beams. */
class LightningGeometry {
    /**
     * progress doubles, or doubles plus one, on each split, so it numbers halves in order along
     * their parent.
     */
    static class Edge {
        final Point start;
        final Point end;
        final float brightness;
        final int progress;
        Edge previous;
        Edge next;

        Edge(Point start, Point end, float brightness, int progress) {
            this.start = start;
            this.end = end;
            this.brightness = brightness;
            this.progress = progress;
        }

        Vec3 start() {
            return start.position();
        }

        Vec3 end() {
            return end.position();
        }

        Vec3 direction() {
            return end().m_82546_(start());
        }

        /**
         * join returns the half-width vector at one end of the edge. With no neighbour it is the
         * camera crossed with the edge direction, times pixels; otherwise it is a mitre built
         * along the bisector of the two directions.
         */
        Vec3 join(boolean atStart, Vec3 camera, float pixels) {
            Edge adjacent = atStart ? previous : next;
            Vec3 direction = direction().m_82541_();
            if (adjacent == null) {
                return camera.m_82537_(direction).m_82490_(pixels);
            }
            Vec3 other = adjacent.direction().m_82541_();
            Vec3 side = direction.m_82549_(other).m_82541_();
            // For a straight continuation side equals other, the dot product is −1, the angle is π
            // and sin(π/2) = 1, so the width is unchanged. Sharper bends shrink the sine and widen
            // the join. The clamp keeps acos valid under rounding, and the 0.0001 floor prevents
            // division by zero.
            double angle = Math.acos(Math.max(-1.0, Math.min(1.0,
                    side.m_82526_(other.m_82490_(-1)))));
            double scale = Math.sin(angle / 2.0);
            return camera.m_82537_(side).m_82490_(pixels / Math.max(0.0001, scale));
        }
    }

    /**
     * The base and offset are kept apart so that a fork end can reuse its edge end's base while
     * adding the branch vector to the offset.
     */
    private record Point(Vec3 base, Vec3 offset) {
        Vec3 position() {
            return base.m_82549_(offset);
        }
    }

    final Vec3 origin;
    final List<Edge> edges;
    final int travelTicks, lifetime, increment;
    final boolean nodeColor;
    int age;

    LightningGeometry(Vec3 origin, Vec3 target, long seed) {
        this(origin, target, seed, 6, 0.5F, 8);
    }

    LightningGeometry(Vec3 origin, Vec3 target, long seed, int life, float displacement, int step) {
        this(origin, target, seed, life, displacement, step, false);
    }

    LightningGeometry(Vec3 origin, Vec3 target, long seed, int life, float displacement, int step, boolean nodeColor) {
        this.nodeColor = nodeColor;
        this.increment = step;
        this.origin = origin;
        Random r = new Random(seed);
        // Consuming one value first shifts every later draw. Lifetime is then life + nextInt(life)
        // − life/2, so life 6 gives 3 to 8, and life must be positive or nextInt throws.
        r.nextInt(3); // discards one value before rolling the lifetime
        lifetime = life + r.nextInt(life) - life / 2;
        double distance = origin.m_82554_(target);
        // A distance of 4 gives travelTicks 12, so age starts at −12.
        travelTicks = (int) (distance * 3.0);
        age = -travelTicks;
        List<Edge> edges = new ArrayList<>();
        edges.add(new Edge(new Point(origin, Vec3.f_82478_), new Point(target, Vec3.f_82478_), 1F, 0));
        // The divisors grow with each pass, so later offsets shrink. The offset is (rand − 0.5) ·
        // distance · displacement / divisor, so with distance 4 and displacement 0.5 the first
        // pass moves a midpoint at most ±0.125.
        int[] segmentDivisor = {8, 12, 17, 23, 30, 34, 40};
        for (int d = 0; d < segmentDivisor.length; d++) {
            List<Edge> next = new ArrayList<>();
            float branchChance = d == 0 ? 0.7F : d < 4 ? 0.5F : 0F;
            for (Edge edge : edges) {
                Vec3 direction = edge.direction();
                // Both choices have a zero dot product with the direction, giving a perpendicular
                // to spin around the edge; a zero-length direction gives a zero base.
                Vec3 base = direction.f_82481_ == 0 ? new Vec3(-direction.f_82480_, direction.f_82479_, 0)
                        : new Vec3(0, direction.f_82481_, -direction.f_82480_);
                Vec3 offset = rotate(base, direction, r.nextFloat() * 360F)
                        .m_82490_((r.nextFloat() - 0.5F) * distance * displacement / segmentDivisor[d]);
                Point midpoint = new Point(edge.start().m_82549_(direction.m_82490_(0.5)), offset);
                // first takes over the old edge's predecessor. Setting edge.next.previous to
                // second lets the following chain edge link back to this split when it is
                // processed later in the same pass.
                Edge first = new Edge(edge.start, midpoint, edge.brightness, edge.progress * 2);
                Edge second = new Edge(midpoint, edge.end, edge.brightness, edge.progress * 2 + 1);
                first.previous = edge.previous;
                if (first.previous != null) first.previous.next = first;
                first.next = second;
                second.previous = first;
                next.add(first);
                // The fork leaves the midpoint at half brightness, bent by (0.33 to 0.99) × (45 +
                // 5·d) degrees, and its branch vector is scaled to 0.1 of the second half's
                // length.
                if (r.nextFloat() < branchChance) {
                    Vec3 branchBase = second.direction();
                    Vec3 side = rotate(new Vec3(0, branchBase.f_82481_, -branchBase.f_82480_), branchBase, r.nextFloat() * 360F);
                    Vec3 branch = rotate(branchBase, side, (r.nextFloat() * 0.66F + 0.33F) * (45 + d * 5)).m_82490_(0.1);
                    Edge fork = new Edge(midpoint, new Point(edge.end.base, edge.end.offset.m_82549_(branch)), edge.brightness / 2F, second.progress);
                    fork.previous = first;
                    next.add(fork);
                }
                next.add(second);
                if (edge.next != null) edge.next.previous = second;
            }
            edges = next;
        }
        // Sorting on negative brightness puts the main bolt before the forks.
        edges.sort(Comparator.comparingDouble(e -> -e.brightness));
        this.edges = List.copyOf(edges);
    }

    void tick() {
        // Capping age at lifetime makes expired true from then on.
        age = Math.min(lifetime, age + increment);
    }

    boolean expired() {
        return age >= lifetime;
    }

    int visibleSegments(float partial) {
        // With travelTicks 12, age −12 and partial 0 give 0, age 0 gives 128, and larger ages
        // exceed 128. A zero travelTicks, for a distance under 1/3, returns 128 at once.
        return travelTicks == 0 ? 128 : (int) ((age + partial + travelTicks) * 128F / travelTicks);
    }

    /**
     * Uses Rodrigues' rotation about the normalised axis; an axis of near-zero length returns the
     * vector unchanged.
     */
    private static Vec3 rotate(Vec3 vector, Vec3 axis, double degrees) {
        if (axis.m_82556_() < 1e-12) return vector;
        axis = axis.m_82541_();
        double r = Math.toRadians(degrees);
        double cos = Math.cos(r), sin = Math.sin(r);
        return vector.m_82490_(cos).m_82549_(axis.m_82537_(vector).m_82490_(sin))
                .m_82549_(axis.m_82490_(axis.m_82526_(vector) * (1 - cos)));
    }
}
