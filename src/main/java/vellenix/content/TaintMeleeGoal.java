/*
 * Chases the mob's current target and strikes it in melee, provided the target is alive and of
 * targetClass. m_8036_ rate-limits path searches with pathDelay and keeps the path it finds in
 * initialPath, which m_8056_ then starts. Each tick, m_8037_ faces the target and re-paths with a
 * growing back-off, and it attacks when the target is within reach and the 10-tick cooldown is
 * over. The remember flag picks how m_8045_ decides to keep going, and it lets ticks re-path
 * without the m_148306_ check.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

class TaintMeleeGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<? extends LivingEntity> targetClass;
    /**
     * When true, the goal continues while m_21444_ accepts the target's block position; when
     * false, it continues until navigation reports done.
     */
    private final boolean remember;
    /**
     * Ticks left before the next attack; counted down in m_8037_ and set to 10 after each strike.
     */
    private int cooldown;
    /**
     * Shared by m_8036_ and m_8037_; both decrement it and re-path only when it reaches zero or
     * below.
     */
    private int pathDelay;
    /**
     * Grows by 10 for each re-path whose path end missed the target, and is added to later delays;
     * it resets to 0 when the end lands within 1 of the target.
     */
    private int failedPaths;
    private Path initialPath;
    /**
     * The zero vector means no position has been recorded yet, which forces the first re-path.
     */
    private Vec3 lastPosition = Vec3.f_82478_;

    TaintMeleeGoal(PathfinderMob mob, Class<? extends LivingEntity> targetClass, boolean memory) {
        this.mob = mob;
        this.targetClass = targetClass;
        this.remember = memory;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean m_8036_() {
        LivingEntity target = this.mob.m_5448_();
        if (target != null && target.m_6084_() && this.targetClass.isInstance(target)) {
            // While the delay is still positive, the goal reports it can start without searching a
            // new path.
            if (--this.pathDelay > 0) {
                return true;
            }
            this.initialPath = this.mob.m_21573_().m_6570_(target, 0);
            // The next search waits 4 plus a random draw bounded by 7.
            this.pathDelay = 4 + this.mob.m_217043_().m_188503_(7);
            return this.initialPath != null;
        }
        return false;
    }

    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_()
                && (this.remember ? this.mob.m_21444_(target.m_20183_()) : !this.mob.m_21573_().m_26571_());
    }

    public void m_8056_() {
        this.mob.m_21573_().m_26536_(this.initialPath, 1.0D);
        // Clearing the delay lets the first tick re-path at once if the other conditions hold.
        this.pathDelay = 0;
    }

    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
    }

    public boolean m_183429_() {
        return true;
    }

    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) {
            return;
        }
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // The thresholds below, 1024 and 256, are the squares of 32 and 16, so this value is
        // treated as a squared distance.
        double distance = this.mob.m_20275_(target.m_20185_(), target.m_20191_().f_82289_, target.m_20189_());
        this.pathDelay--;
        this.cooldown = Math.max(0, this.cooldown - 1);
        // Re-paths when the delay has run out and either the target is new, has moved at least 1
        // since the last record, or a 5% random roll succeeds.
        if ((this.remember || this.mob.m_21574_().m_148306_(target)) && this.pathDelay <= 0
                && (this.lastPosition.equals(Vec3.f_82478_) || target.m_20238_(this.lastPosition) >= 1.0D
                    || this.mob.m_217043_().m_188501_() < 0.05F)) {
            this.lastPosition = new Vec3(target.m_20185_(), target.m_20191_().f_82289_, target.m_20189_());
            // With failedPaths at 10, the delay becomes 14 plus the random draw.
            this.pathDelay = this.failedPaths + 4 + this.mob.m_217043_().m_188503_(7);
            Path path = this.mob.m_21573_().m_26570_();
            Node end = path == null ? null : path.m_77395_();
            this.failedPaths = end != null && target.m_20275_(end.f_77271_, end.f_77272_, end.f_77273_) < 1.0D
                    ? 0 : this.failedPaths + 10;
            // Far targets push searches apart; a value of 300 adds 5, and anything above 1024 adds
            // 10.
            this.pathDelay += distance > 1024.0D ? 10 : distance > 256.0D ? 5 : 0;
            if (!this.mob.m_21573_().m_5624_(target, 1.0D)) {
                this.pathDelay += 15;
            }
        }
        // Reach is 4 times the mob width squared plus the target width; widths of 1.0 and 0.6 give
        // 4.6, compared against the squared distance.
        if (this.cooldown == 0 && distance <= 4.0F * this.mob.m_20205_() * this.mob.m_20205_() + target.m_20205_()) {
            this.cooldown = 10;
            if (!this.mob.m_21205_().m_41619_()) {
                this.mob.m_6674_(InteractionHand.MAIN_HAND);
            }
            this.mob.m_7327_(target);
        }
    }
}
