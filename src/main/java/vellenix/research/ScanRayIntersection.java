/*
 * Finds where the segment from start to end meets an axis-aligned box by testing each face plane.
 * For each plane it solves for the segment parameter in [0, 1] at which the segment reaches that
 * plane. It then checks that the other two coordinates lie within the face's bounds, and keeps the
 * hit with the smallest m_82557_ value from start. The result is empty when the segment crosses no
 * face.
 */
package vellenix.research;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Segment intersection returning the nearest AABB face hit. */
public class ScanRayIntersection {
    private ScanRayIntersection() {}

    public static Optional<Vec3> intersect(
        AABB box,
        Vec3 start,
        Vec3 end
    ) {
        double[] s = {start.f_82479_, start.f_82480_, start.f_82481_};
        double[] d = {
            end.f_82479_ - start.f_82479_, end.f_82480_ - start.f_82480_,
            end.f_82481_ - start.f_82481_
        };
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        Vec3 nearest = null;
        double distance = Double.POSITIVE_INFINITY;

        for (int axis = 0; axis < 3; axis++) {
            // An axis whose direction component squared is below 1.0E-7 is skipped, since the
            // segment is too close to parallel with those planes for the division.
            if (d[axis] * d[axis] < 1.0E-7f) continue;
            for (int side = 0; side < 2; side++) {
                double plane = side == 0 ? min[axis] : max[axis];
                double scale = (plane - s[axis]) / d[axis];
                // The negated test also drops NaN, and it keeps only crossings between the two
                // endpoints.
                if (!(scale >= 0 && scale <= 1)) continue;
                // u and v are the other two axes: axis 0 gives 1 and 2, and axis 2 gives 0 and 1.
                int u = (axis + 1) % 3;
                int v = (axis + 2) % 3;
                double hitU = s[u] + d[u] * scale;
                double hitV = s[v] + d[v] * scale;
                // The bounds are inclusive, so hits on edges and corners count.
                if (hitU < min[u] || hitU > max[u]
                    || hitV < min[v] || hitV > max[v]) continue;
                Vec3 hit = start.m_82520_(
                    d[0] * scale, d[1] * scale, d[2] * scale
                );
                double candidate = start.m_82557_(hit);
                if (candidate < distance) {
                    distance = candidate;
                    nearest = hit;
                }
            }
        }
        return Optional.ofNullable(nearest);
    }
}
