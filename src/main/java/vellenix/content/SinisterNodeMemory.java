/*
 * Remembers where nodes were observed, keyed by dimension and block position with the last tick
 * each was seen. It answers whether any remembered node in the caller's dimension lies inside a
 * narrow view cone, and each such query also prunes entries not seen for 10000 ticks (20 * 500).
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class SinisterNodeMemory {
    private record Location(ResourceLocation dimension, BlockPos pos) {
    }

    private final Map<Location, Long> seen = new HashMap<>();

    public void observe(ResourceLocation dimension, BlockPos pos, long tick) {
        seen.put(new Location(dimension, pos.m_7949_()), tick);
    }

    public int size() {
        return seen.size();
    }

    public boolean active(ResourceLocation dimension, Vec3 eye, Vec3 look, long tick) {
        List<Location> stale = new ArrayList<>();
        boolean found = false;
        for (Map.Entry<Location, Long> entry : seen.entrySet()) {
            // The stale check runs before the cone check, so a stale entry that matches is still
            // reported and then removed; because the loop breaks at the first match, stale entries
            // after it are left for a later call.
            if (entry.getValue() < tick - 20L * 500L) stale.add(entry.getKey());
            if (entry.getKey().dimension().equals(dimension)
                    && inCone(eye, look, entry.getKey().pos().m_252807_())) {
                found = true;
                break;
            }
        }
        // Removal waits until after the loop because removing from a HashMap while iterating its
        // entry set would throw.
        stale.forEach(seen::remove);
        return found;
    }

    public static boolean inCone(Vec3 eye, Vec3 look, Vec3 point) {
        Vec3 relative = point.m_82546_(eye);
        double distance = relative.m_82553_();
        double range = look.m_82553_() * 256.0D;
        if (distance == 0.0D || range == 0.0D) return false;
        // along is the length of relative projected onto the look direction, so along / distance
        // is the cosine of the angle between them; the point must lie within 0.33 radians of the
        // look and closer than 256 look lengths along it. Example: with unit look (1,0,0), a point
        // 10 blocks ahead gives along 10 and cosine 1, so it counts.
        double along = relative.m_82526_(look.m_82490_(256.0D)) / range;
        return along / distance > Math.cos(0.33000001311302185D) && along < range;
    }
}
