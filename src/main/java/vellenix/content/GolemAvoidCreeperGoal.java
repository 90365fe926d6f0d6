/*
 * Makes a working golem run from a nearby creeper. The start check caches two speeds, looks at the
 * first creeper in range, and commits only when it finds a random flee spot farther from the
 * creeper than the golem is, with a path that ends in that spot's column. On start the golem hops
 * toward the spot and follows the path. Each tick it then switches between the near speed within 7
 * blocks of the creeper and the far speed beyond, until navigation finishes or work is disabled.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class GolemAvoidCreeperGoal extends Goal {
    private final GolemWorkHost host;
    private Creeper threat;
    private Path path;
    private Vec3 destination;
    private double farSpeed;
    private double nearSpeed;

    public GolemAvoidCreeperGoal(GolemWorkHost host) {
        this.host = host;
        // Claims only the MOVE flag.
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    public boolean m_183429_() {
        return true;
    }

    public boolean m_8036_() {
        if (!host.workEnabled()) {
            return false;
        }
        // Zero marks the speeds as unset, so they are computed once: a navigation speed of 0.8
        // gives 0.9 far and 1.0 near.
        if (farSpeed == 0.0D) {
            farSpeed = host.navigationSpeed() * 1.125;
            nearSpeed = host.navigationSpeed() * 1.25;
        }
        List<Creeper> creepers = host.mob().m_9236_().m_45976_(Creeper.class,
                host.mob().m_20191_().m_82377_(5.0, 3.0, 5.0));
        // Only the first creeper found in the box, which reaches 5 blocks sideways and 3 up or
        // down, is considered, and only when its m_32310_ value is exactly 1.
        if (creepers.isEmpty() || creepers.get(0).m_32310_() != 1) {
            return false;
        }
        threat = creepers.get(0);
        if (!host.mob().m_21574_().m_148306_(threat)) {
            return false;
        }
        destination = DefaultRandomPos.m_148407_(host.mob(), 16, 7, threat.m_20182_());
        // Both sides are squared distances, so a spot closer to the creeper than the golem already
        // is gets rejected.
        if (destination == null || threat.m_20182_().m_82557_(destination) < threat.m_20280_(host.mob())) {
            return false;
        }
        path = host.mob().m_21573_().m_7864_(BlockPos.m_274446_(destination), 0);
        if (path == null || path.m_77395_() == null) {
            return false;
        }
        Node end = path.m_77395_();
        // The path must end on the destination's floored x and z. A path that stops short does
        // not count.
        return end.f_77271_ == (int) Math.floor(destination.f_82479_)
                && end.f_77273_ == (int) Math.floor(destination.f_82481_);
    }

    public void m_8056_() {
        Vec3 motion = host.mob().m_20184_();
        // Adds 0.5 to the destination's x and z; with offsets of 3 and 4 the length is 5 and the
        // push adds 0.48 and 0.64.
        double x = destination.f_82479_ + 0.5D - host.mob().m_20185_();
        double z = destination.f_82481_ + 0.5D - host.mob().m_20189_();
        double length = (float) Math.sqrt(x * x + z * z);
        // Current horizontal motion is scaled by 1.2 and vertical motion set to 0.3, giving a
        // small hop before the path is followed.
        host.mob().m_20334_(motion.f_82479_ * 1.2D + (length > 0.0D ? x / length * 0.8F : 0.0D), 0.3D,
                motion.f_82481_ * 1.2D + (length > 0.0D ? z / length * 0.8F : 0.0D));
        host.mob().m_21573_().m_26536_(path, nearSpeed);
    }

    public boolean m_8045_() {
        return host.workEnabled() && !host.mob().m_21573_().m_26571_();
    }

    public void m_8037_() {
        // 49 is 7 squared, so within 7 blocks the golem uses nearSpeed and beyond that farSpeed.
        host.mob().m_21573_().m_26517_(host.mob().m_20280_(threat) < 49.0D ? nearSpeed : farSpeed);
    }

    public void m_8041_() {
        // Only the threat is cleared; path and destination are overwritten by the next start
        // check.
        threat = null;
    }
}
