/*
 * Finds a marked inventory holding something the golem still needs and walks the golem to it. The
 * searched item is left in the host's watched slot for GolemFillTakeGoal to extract. Needed items
 * come from host.missingItems and are widened to a whole crafting category when upgrade 5 is
 * fitted. Travel uses a 200 tick budget with a random escape step when the golem has not moved.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class GolemFillTravelGoal extends Goal {
	private final GolemWorkHost host;
	private BlockPos destination;
	private BlockPos previous;
	private Vec3 moveTo;
	private int ticks;

	public GolemFillTravelGoal( GolemWorkHost host ) {
		this.host = host;
		m_7021_( EnumSet.of( Flag.MOVE, Flag.LOOK ) );
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	@Override
	public boolean m_8036_() {
		// Runs only with empty hands, on ticks that are a multiple of the work delay (at least 1),
		// and with filters set.
		if( !host.workEnabled() || !host.carried().m_41619_() || host.mob().f_19797_ % Math.max( 1, host.workDelay() ) != 0 || host.filters().isEmpty() )
			return false;
		List<ItemStack> missing = host.missingItems();
		if( missing == null || missing.isEmpty() )
			return false;
		// With the matching upgrade, any item of the same crafting category will do
		List<ItemStack> candidates = new ArrayList<>();
		for( ItemStack stack : missing ) {
			// Uses the first category whose tag contains the stack; without the upgrade the stack
			// is searched as it is.
			Optional<LegacyCraftingCategories.Category> category = host.configuration().upgrades( 5 ) > 0 ? LegacyCraftingCategories.categories().stream().filter( value -> stack.m_204117_( value.tag() ) ).findFirst() : Optional.empty();
			if( category.isPresent() )
				ForgeRegistries.ITEMS.tags().getTag( category.get().tag() ).forEach( item -> candidates.add( new ItemStack( item ) ) );
			else
				candidates.add( stack.m_41777_() );
		}
		List<BlockPos> results = List.of();
		for( ItemStack stack : candidates ) {
			// watched is set before colours are matched and stays set to the candidate that found
			// goods. If no candidate finds goods, it keeps the last one tried.
			host.watched( stack.m_41777_() );
			// The first matching colour with marked goods is used.
			for( byte color : host.filters().matchingColors( host.watched(), host.configuration() ) ) {
				results = GolemMarkedInventories.withGoods( host, host.watched(), color );
				if( !results.isEmpty() )
					break;
			}
			if( !results.isEmpty() )
				break;
		}
		if( results.isEmpty() )
			return false;
		double nearest = Double.MAX_VALUE;
		float range = host.configuration().range();
		BlockPos chosen = BlockPos.f_121853_;
		for( BlockPos pos : results ) {
			double distance = host.mob().m_20182_().m_82557_( Vec3.m_82512_( pos ) );
			// Compares the squared distance from the golem to the block centre with the squared
			// range, and skips the home inventory. Example: range 10 admits squared distances up
			// to 100.
			if( distance < nearest && distance <= range * range && !pos.equals( host.homeInventory() ) ) {
				nearest = distance;
				chosen = pos;
				destination = pos;
			}
		}
		// Destination may be left from an earlier check, so nearest tells whether a position qualified.
		if( nearest == Double.MAX_VALUE )
			return false;
		// The golem walks to the chosen block's lower corner.
		moveTo = Vec3.m_82528_( chosen );
		return true;
	}

	@Override
	public boolean m_8045_() {
		return host.workEnabled() && ticks > 0 && !host.mob().m_21573_().m_26571_();
	}

	@Override
	public void m_8056_() {
		ticks = 200;
		// previous records the starting block for the stuck check in the tick step.
		previous = host.mob().m_20183_();
		host.mob().m_21573_().m_26519_( moveTo.f_82479_, moveTo.f_82480_, moveTo.f_82481_, host.navigationSpeed() );
	}

	@Override
	public void m_8037_() {
		ticks--;
		// Still on the starting block when time runs out: try a short random move to get unstuck
		if( ticks != 0 || !previous.equals( host.mob().m_20183_() ) )
			return;
		Vec3 escape = DefaultRandomPos.m_148403_( host.mob(), 2, 1 );
		if( escape != null ) {
			ticks = 20;
			host.mob().m_21573_().m_26519_( escape.f_82479_, escape.f_82480_, escape.f_82481_, host.navigationSpeed() );
		}
	}

	@Override
	public void m_8041_() {
		destination = null;
		ticks = 0;
	}
}
