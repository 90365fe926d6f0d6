/*
 * Takes the item a golem is watching for out of a marked inventory other than its home, once the
 * golem stands still with empty hands. The extraction happens inside the start check. On success
 * the item moves from watched to carried, and the goal runs for up to 200 ticks, keeping the golem
 * busy for at least 5 ticks even when navigation is done.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class GolemFillTakeGoal extends Goal {
	private final GolemWorkHost host;
	private int ticks;
	private int chestTicks;

	public GolemFillTakeGoal( GolemWorkHost host ) {
		this.host = host;
		m_7021_( EnumSet.of( Flag.MOVE, Flag.LOOK ) );
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	@Override
	public boolean m_8036_() {
		// Requires an empty carried item, a watched item, finished navigation and at least one
		// filter sample.
		if( !host.workEnabled() || !( host.mob().m_9236_() instanceof ServerLevel level ) || !host.carried().m_41619_() || host.watched().m_41619_() || !host.mob().m_21573_().m_26571_() || host.filters().isEmpty() )
			return false;
		for( BlockPos pos : GolemMarkedInventories.positions( host, true ) ) {
			if( pos.equals( host.homeInventory() ) )
				continue;
			// Pairs each filter colour that matches the watched item with every face of this
			// inventory marked in that colour.
			for( byte color : host.filters().matchingColors( host.watched(), host.configuration() ) )
				for( Direction face : host.markers().faces( pos, level.m_46472_().m_135782_(), color ) ) {
					// Toggle 0 asks for as much as the golem can carry; otherwise the request is
					// at most the watched count. Example: watched 16 with 64 space requests 16.
					int amount = host.configuration().toggle( 0 ) ? host.carrySpace() : Math.min( host.watched().m_41613_(), host.carrySpace() );
					ItemStack result = GolemItemTransfer.extract( GolemInventoryViews.single( level, pos, face ), host.watched(), amount, host.configuration(), true );
					BlockPos partner = GolemInventoryViews.partner( level, pos );
					// If nothing came from this block, the block GolemInventoryViews pairs with it
					// is tried, using the same face.
					if( result.m_41619_() && partner != null )
						result = GolemItemTransfer.extract( GolemInventoryViews.single( level, partner, face ), host.watched(), amount, host.configuration(), true );
					if( result.m_41619_() )
						continue;
					host.carried( result );
					host.watched( ItemStack.f_41583_ );
					chestTicks = 5;
					ticks = 200;
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean m_8045_() {
		// chestTicks keeps the goal alive for its first 5 ticks even when the golem is not moving.
		return host.workEnabled() && ticks > 0 && ( !host.mob().m_21573_().m_26571_() || chestTicks > 0 );
	}

	@Override
	public void m_8037_() {
		ticks--;
		chestTicks--;
	}
}
