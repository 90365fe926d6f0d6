/*
 * Finds the entity a source is aiming at and tests line of sight to a point. pointed casts a
 * segment of length range from the source's ray origin along its facing and gathers entities from
 * a box stretched along that segment and padded by inflation. It drops candidates that the filter
 * rejects, that the source cannot pick, that are nearer than minimumDistance, or that visible
 * reports as blocked. Of the rest, it keeps the one whose widened box the segment enters first.
 * The result is null when nothing qualifies.
 */
package vellenix.content;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FocusTargeting {
    private FocusTargeting() {
    }

    /**
     * True only when a ray from the source's origin to destination hits no block collider; fluids
     * are ignored, so water or lava never block the view.
     */
    public static boolean visible(Entity source, Vec3 destination) {
        HitResult result = source.m_9236_().m_45547_(new ClipContext(source.m_146892_(), destination,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        return result.m_6662_() == HitResult.Type.MISS;
    }

    public static Entity pointed(Entity source, double minimumDistance, double range, double inflation) {
        // Same search with a filter that accepts every entity, leaving only the pickability,
        // distance and visibility checks.
        return pointed(source, minimumDistance, range, inflation, entity -> true);
    }

    public static Entity pointed(Entity source, double minimumDistance, double range, double inflation,
                                 Predicate<Entity> candidates) {
        Vec3 start = source.m_146892_();
        Vec3 displacement = source.m_20154_().m_82490_(range);
        Vec3 end = start.m_82549_(displacement);
        Entity selected = null;
        // A value of 0 also stands for "nothing chosen yet", so the first candidate with an
        // intercept is taken whatever its distance.
        double nearest = 0D;
        for (Entity candidate : source.m_9236_().m_45933_(source,
            source.m_20191_().m_82369_(displacement).m_82400_(inflation))) {
            if (!candidates.test(candidate) || !candidate.m_6087_() || source.m_20270_(candidate) < minimumDistance
                || !visible(source, candidate.m_146892_())) {
                continue;
            }
            // Each candidate's box is padded by the larger of 0.8 and the candidate's own value,
            // so small targets are easier to hit; a value of 0.1 still gives 0.8 on every side.
            AABB target = candidate.m_20191_().m_82400_(Math.max(0.8D, candidate.m_6143_()));
            Optional<Vec3> intercept = target.m_82371_(start, end);
            // A start point already inside the padded box means contact at distance zero, so that
            // candidate is taken outright.
            if (target.m_82390_(start)) {
                selected = candidate;
                nearest = 0D;
            } else if (intercept.isPresent()) {
                double distance = start.m_82554_(intercept.get());
                // Keeps the nearest entry point: intercepts at 3.2 and then 1.5 end with the 1.5
                // candidate, and the reverse order keeps it too.
                if (distance < nearest || nearest == 0D) {
                    selected = candidate;
                    nearest = distance;
                }
            }
        }
        return selected;
    }
}
