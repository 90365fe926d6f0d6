/*
 * Moves a golem carrying essentia toward the delivery block found by GolemEssentiaTargets. It
 * searches only on ticks that are a multiple of the work delay. Travel ends after 200 ticks or
 * when navigation finishes, and a short random step is tried if the golem is still on its starting
 * block when time runs out.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class GolemEssentiaTravelGoal extends Goal {
	private final GolemWorkHost host;
	private BlockPos target;
	private BlockPos previous;
	private int ticks;

	public GolemEssentiaTravelGoal( GolemWorkHost host ) {
		this.host = host;
		m_7021_( EnumSet.of( Flag.MOVE, Flag.LOOK ) );
	}

	@Override
	public boolean m_183429_() {
		// The goal ticks every game tick, so ticks counts game ticks.
		return true;
	}

	@Override
	public boolean m_8036_() {
		// A work delay of 0 or less is treated as 1, letting the search run every tick.
		if( !host.workEnabled() || host.mob().f_19797_ % Math.max( 1, host.workDelay() ) != 0 || host.essentia() == null || host.essentiaAmount() <= 0 )
			return false;
		target = GolemEssentiaTargets.find( host );
		return target != null;
	}

	@Override
	public void m_8056_() {
		ticks = 200;
		previous = host.mob().m_20183_();
		host.mob().m_21573_().m_26519_( target.m_123341_(), target.m_123342_(), target.m_123343_(), host.navigationSpeed() );
	}

	@Override
	public boolean m_8045_() {
		return host.workEnabled() && ticks > 0 && !host.mob().m_21573_().m_26571_();
	}

	@Override
	public void m_8037_() {
		ticks--;
		// Still on the starting block when time runs out: try a short random move to get unstuck
		if( ticks != 0 || !previous.equals( host.mob().m_20183_() ) )
			return;
		// Picks a random spot within 2 blocks horizontally and 1 vertically. It gets a new 20 tick
		// budget, and if the golem is still on its starting block after that, the check repeats.
		// With no spot found, ticks stays 0 and the goal ends.
		Vec3 escape = DefaultRandomPos.m_148403_( host.mob(), 2, 1 );
		if( escape != null ) {
			ticks = 20;
			host.mob().m_21573_().m_26519_( escape.f_82479_, escape.f_82480_, escape.f_82481_, host.navigationSpeed() );
		}
	}

	@Override
	public void m_8041_() {
		ticks = 0;
	}
}
