/*
 * Chooses which entity a scan ray from start to end picks among candidates. Candidates whose
 * feetDistance is under 0.5 or that are not visible are ignored. Each remaining box is grown by at
 * least 0.8 before testing, and otherwise the nearest intersection along the ray wins.
 */
package vellenix.research;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityScanRay {
    public record Candidate<T>(T entity, AABB bounds, float border, float feetDistance, boolean visible) {
    }

    private EntityScanRay() {
    }

    public static <T> Optional<T> select(Vec3 start, Vec3 end, List<Candidate<T>> candidates) {
        T selected = null;
        double selectedDistance = 0.0D;
        for (var candidate : candidates) {
            if (candidate.feetDistance() < 0.5F || !candidate.visible()) {
                continue;
            }

            // The margin is max(0.8, border): a border of 0.3 uses 0.8, while 1.2 stays 1.2.
            var bounds = candidate.bounds().m_82400_(Math.max(0.8F, candidate.border()));
            // A ray starting inside the inflated bounds selects the candidate outright.
            boolean occultLegacyTarget = start.f_82479_ > bounds.f_82288_ && start.f_82479_ < bounds.f_82291_
                    && start.f_82480_ > bounds.f_82289_ && start.f_82480_ < bounds.f_82292_
                    && start.f_82481_ > bounds.f_82290_ && start.f_82481_ < bounds.f_82293_;
            if (occultLegacyTarget) {
                selected = candidate.entity();
                selectedDistance = 0.0D;
                continue;
            }

            var location = ScanRayIntersection.intersect(bounds, start, end);
            if (location.isEmpty()) {
                continue;
            }
            double distance = start.m_82554_(location.get());
            // A distance of 0.0 is read as "nothing chosen yet", which lets the first intersecting
            // candidate in; after that, only a strictly closer hit replaces it.
            if (selectedDistance == 0.0D || distance < selectedDistance) {
                selected = candidate.entity();
                selectedDistance = distance;
            }
        }

        return Optional.ofNullable(selected);
    }
}
