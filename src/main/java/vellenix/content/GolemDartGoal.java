/*
 * Makes the host mob chase its current target and fire darts through host.dart. A shot needs a
 * valid, visible target more than 3 blocks away and within 80% of the configured range. The
 * remaining countdown starts at half the interval and counts down only on ticks when the target is
 * visible. It resets to the full interval after each shot, and to half when the goal stops.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class GolemDartGoal extends Goal {
    private final GolemWorkHost host;
    private final int interval;
    private LivingEntity target;
    private int remaining;

    public GolemDartGoal(GolemWorkHost host) {
        this.host = host;
        // Each level of upgrades(0) takes 8 off a base of 30: level 0 gives 30, level 2 gives 14.
        this.interval = 30 - (host.configuration().upgrades(0) * 8);
        this.remaining = interval / 2;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_8036_() {
        if (!host.workEnabled()) {
            return false;
        }
        LivingEntity candidate = host.mob().m_5448_();
        if (candidate == null) {
            return false;
        }
        // A target rejected by GolemCombatTargets is also cleared from the mob, not merely
        // declined.
        if (!GolemCombatTargets.valid(host, candidate)) {
            host.mob().m_6710_(null);
            return false;
        }
        // Too close for darts
        if (host.mob().m_20275_(candidate.m_20185_(), candidate.m_20191_().f_82289_, candidate.m_20189_()) < 9.0D) {
            return false;
        }
        target = candidate;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_() && !host.mob().m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        target = null;
        remaining = interval / 2;
    }

    @Override
    public void m_8037_() {
        boolean visible = host.mob().m_21574_().m_148306_(target);
        // Path updates happen even while the target is hidden; only the countdown and the shot
        // wait for visibility.
        host.mob().m_21573_().m_5624_(target, host.navigationSpeed());
        if (!visible) {
            return;
        }
        host.mob().m_21563_().m_24960_(target, 30F, 30F);
        remaining = Math.max(remaining - 1, 0);
        // Range is compared squared: a range of 20 gives 16, so a shot needs a squared distance of
        // at most 256.
        float range = host.configuration().range() * 0.8F;
        if (remaining <= 0 && host.mob().m_20275_(target.m_20185_(), target.m_20191_().f_82289_, target.m_20189_()) <= range * range) {
            host.dart(target);
            remaining = interval;
        }
    }
}
