/*
 * Makes a golem chase and hit its current attack target, re-checking the target and recomputing a
 * path on every continue check. Each tick it looks at the target, re-paths every 4 to 10 ticks
 * while it can see it, and strikes on a cooldown once within reach.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;

public class GolemMeleeGoal extends Goal {
    private final GolemWorkHost host;
    private LivingEntity target;
    private Path path;
    private int attackTick, counter;

    public GolemMeleeGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_183429_() { return true; }

    @Override public boolean m_8036_() {
        if (!host.workEnabled()) return false;
        LivingEntity candidate = host.mob().m_5448_();
        if (candidate == null) return false;
        // A target that fails GolemCombatTargets.valid is cleared from the mob, so the goal cannot
        // start again until a new target is set.
        if (!GolemCombatTargets.valid(host, candidate)) { host.mob().m_6710_(null); return false; }
        target = candidate;
        path = host.mob().m_21573_().m_6570_(target, 0);
        return path != null;
    }

    @Override public boolean m_8045_() {
        // Continuing repeats the whole start check, so each check may replace path or clear the
        // mob's target.
        return m_8036_() && !host.mob().m_21573_().m_26571_();
    }

    @Override public void m_8056_() {
        host.mob().m_21573_().m_26536_(path, host.navigationSpeed());
        // Counter 0 makes the first tick that sees the target re-path at once.
        counter = 0;
    }

    @Override public void m_8041_() { target = null; host.mob().m_21573_().m_26573_(); }

    @Override public void m_8037_() {
        host.mob().m_21563_().m_24960_(target, 30, 30);
        if (host.mob().m_21574_().m_148306_(target) && --counter <= 0) {
            counter = 4 + host.mob().m_217043_().m_188503_(7);
            host.mob().m_21573_().m_5624_(target, host.navigationSpeed());
        }
        attackTick = Math.max(attackTick - 1, 0);
        // Reach is (2 * target width)^2 + 1; for a width of 0.6 that is 1.2^2 + 1 = 2.44, compared
        // with the squared distance to the target's feet.
        double reach = target.m_20205_() * 2 * target.m_20205_() * 2 + 1;
        if (host.mob().m_20275_(target.m_20185_(), target.m_20191_().f_82289_,
                target.m_20189_()) > reach || attackTick > 0) return;
        // The cooldown is 20 ticks, or 18 for an advanced configuration; with an empty main hand
        // host.action() replaces the arm swing.
        attackTick = 20 - (host.configuration().advanced() ? 2 : 0);
        if (host.mob().m_21205_().m_41619_()) host.action();
        else host.mob().m_6674_(InteractionHand.MAIN_HAND);
        host.mob().m_7327_(target);
    }
}
