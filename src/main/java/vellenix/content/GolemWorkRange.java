/*
 * Distance checks for golem work, measuring reach to a block centre and the gap between two boxes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class GolemWorkRange {
    /**
     * Default limit of 4.0, compared inclusively.
     */
    public static boolean reaches(GolemWorkHost host, BlockPos pos) { return reaches(host, pos, 4.0); }

    public static boolean reaches(GolemWorkHost host, BlockPos pos, double squaredLimit) {
        return host.mob().m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5) <= squaredLimit;
    }

    /**
     * Uses the same measure as reaches but with a strict comparison, so exactly 4.0 counts as
     * reaching yet not adjacent.
     */
    public static boolean adjacent(GolemWorkHost host, BlockPos pos) {
        return host.mob().m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5) < 4.0;
    }

    /**
     * Each axis contributes its gap, or zero where the boxes overlap; boxes spanning x 0..1 and
     * 3..4 that overlap in y and z give 2 squared = 4.
     */
    public static double distanceSquared(AABB left, AABB right) {
        double x=Math.max(0,Math.max(left.f_82288_-right.f_82291_,right.f_82288_-left.f_82291_));
        double y=Math.max(0,Math.max(left.f_82289_-right.f_82292_,right.f_82289_-left.f_82292_));
        double z=Math.max(0,Math.max(left.f_82290_-right.f_82293_,right.f_82290_-left.f_82293_));
        return x*x+y*y+z*z;
    }

    private GolemWorkRange() {}
}
