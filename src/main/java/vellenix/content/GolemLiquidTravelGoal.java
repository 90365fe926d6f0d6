/*
 * Goal that walks the golem toward the nearest liquid target from GolemLiquidSources.find, using
 * the first needed liquid that has one. It runs only on ticks that fall on the work delay and
 * while at least 1000 mB of room remains. The start check also sets the watching flag and picks
 * the target. Start gives navigation a 200-tick budget. If the golem is still on its starting
 * block when the budget runs out, it is nudged to a random nearby point with 20 more ticks.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;

/** Moves to the closest liquid-bearing marker or source liquid block. */
public class GolemLiquidTravelGoal extends Goal {
    private final GolemWorkHost host;
    private BlockPos target;
    private BlockPos previous;
    private int ticks;

    public GolemLiquidTravelGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_8036_() {
        // The f_19797_ counter must be a multiple of the work delay, with a floor of 1 so that a
        // delay of zero cannot divide by zero. A delay of 20 means one attempt in 20 ticks.
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level)
                || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0
                || host.fluid().getAmount() > host.configuration().fluidCarryLimit() - 1000) return false;
        for (Fluid fluid : GolemLiquidSources.needed(host)) {
            BlockPos source = GolemLiquidSources.find(host, fluid);
            if (source == null) continue;
            host.watchingFluid(true);
            target = source;
            // Prefer the closest loaded neighbour of the source that passes the block state check.
            double best = host.mob().m_20182_().m_82554_(Vec3.m_82528_(target));
            // Scans the 3 by 3 ring at the target's height. The centre scores the same as the
            // source and so is skipped, and a neighbour replaces the target only when it is
            // strictly closer.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                BlockPos option = source.m_7918_(x, 0, z);
                double score = host.mob().m_20182_().m_82554_(Vec3.m_82528_(option));
                if (score >= best || !level.m_46805_(option) || !level.m_8055_(option).m_60804_(level, option)) continue;
                target = option;
                best = score;
            }
            return true;
        }
        return false;
    }

    @Override
    public void m_8056_() {
        // The navigation budget: after 200 ticks the stuck check runs.
        ticks = 200;
        // Recorded only here, so every later stuck check compares against the starting block.
        previous = host.mob().m_20183_();
        host.mob().m_21573_().m_26519_(target.m_123341_(), target.m_123342_(), target.m_123343_(), host.navigationSpeed());
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && ticks > 0 && !host.mob().m_21573_().m_26571_();
    }

    @Override
    public void m_8037_() {
        // Acts only when the budget hits exactly zero while the golem still stands on its starting
        // block. If the golem has moved, the budget stays at zero and the goal ends.
        if (--ticks != 0 || !previous.equals(host.mob().m_20183_())) return;
        Vec3 offset = DefaultRandomPos.m_148403_(host.mob(), 2, 1);
        // With no random point found, the budget stays at zero and the goal stops at the next
        // continuation check.
        if (offset == null) return;
        ticks = 20;
        host.mob().m_21573_().m_26519_(offset.f_82479_, offset.f_82480_, offset.f_82481_, host.navigationSpeed());
    }

    @Override
    public void m_8041_() {
        // Clears the budget so that a later start sets it afresh.
        ticks = 0;
    }
}
