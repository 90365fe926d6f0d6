/*
 * A one-shot goal that pours a golem's held essentia into a jar, reservoir or transport block
 * found by GolemEssentiaTargets. canUse looks up the target and checks reach, and start does the
 * whole transfer at once, since the goal never continues. Whatever the block takes is removed from
 * the golem's amount, and the aspect is cleared once nothing is left.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GolemEssentiaEmptyGoal extends Goal
{
    private final GolemWorkHost host;
    /**
     * Set by canUse and read by start, so start always acts on the target found in the same
     * activation.
     */
    private BlockPos target;

    public GolemEssentiaEmptyGoal(GolemWorkHost host)
    {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean m_8036_()
    {
        if (!host.workEnabled() || host.essentia() == null || host.essentiaAmount() <= 0)
            return false;
        // The target must exist and lie within the golem's work range, or the goal does not start.
        target = GolemEssentiaTargets.find(host);
        return target != null && GolemWorkRange.reaches(host, target);
    }

    public boolean m_8045_()
    {
        // Returning false ends the goal right after start, so each transfer is a single step.
        return false;
    }

    public void m_8056_()
    {
        if (!(host.mob().m_9236_() instanceof ServerLevel level) ||
            target == null || !level.m_46805_(target))
            return;
        // Stops the current path so the golem does not walk off mid-transfer.
        host.mob().m_21573_().m_26573_();
        BlockEntity entity = level.m_7702_(target);
        int remaining = host.essentiaAmount();
        boolean changed = false;
        if (entity instanceof EssentiaJarBlockEntity jar)
        {
            // addToContainer returns what did not fit, and it is counted as a change even if
            // nothing was accepted.
            remaining = jar.addToContainer(host.essentia(), remaining);
            changed = true;
        }
        else if (entity instanceof EssentiaReservoirBlockEntity reservoir)
        {
            // A reservoir is offered essentia only through its own facing side, and only if the
            // host accepts that side.
            if (GolemEssentiaTargets.accepts(host, reservoir, reservoir.facing()))
            {
                int added = reservoir.addEssentia(host.essentia(), remaining, reservoir.facing());
                if (added > 0)
                {
                    remaining -= added;
                    changed = true;
                }
            }
        }
        else if (entity instanceof EssentiaTransport transport)
            for (Direction face : host.markers().faces(target,
                level.m_46472_().m_135782_(), (byte) -1))
            {
                if (!GolemEssentiaTargets.accepts(host, transport, face))
                    continue;
                int added = transport.addEssentia(host.essentia(), remaining, face);
                if (added <= 0)
                    continue;
                remaining -= added;
                changed = true;
                break;
            }
        // With 10 held and a block taking 4, remaining is 6 and the aspect is kept; at 0 the
        // aspect is cleared.
        if (changed)
        {
            host.essentia(remaining == 0 ? null : host.essentia(), remaining);
            level.m_6269_(null, host.mob(), SoundEvents.f_11918_,
                SoundSource.NEUTRAL, 0.2f,
                1f + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3f);
            // Flag 2 sends the block update to clients so the container's new contents show.
            level.m_7260_(target, level.m_8055_(target), level.m_8055_(target), 2);
        }
    }
}
