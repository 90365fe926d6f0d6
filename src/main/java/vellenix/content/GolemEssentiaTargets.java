/*
 * Chooses where a golem carrying essentia should deliver it, among marked blocks in its dimension
 * and within range of home. Marked reservoirs and other transports that accept the essentia become
 * candidates directly. Marked jars are expanded to every connected jar and ranked by tier, and
 * jars join only from the lowest tier that leaves the candidate list non-empty. The nearest
 * candidate wins, with void jars pushed back.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class GolemEssentiaTargets {
	private GolemEssentiaTargets() {}

	/**
	 * Joins the coordinates into a string key, used to record each visited jar once.
	 */
	private static String key( BlockPos pos ) {
		return pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
	}

	/**
	 * Squared distance from the block's centre to the home position's corner, compared against the
	 * squared range.
	 */
	private static double distance( GolemWorkHost host, BlockPos pos ) {
		return Vec3.m_82512_( pos ).m_82557_( Vec3.m_82528_( host.home() ) );
	}

	public static BlockPos find( GolemWorkHost host ) {
		if( !( host.mob().m_9236_() instanceof ServerLevel level ) || host.essentia() == null || host.essentiaAmount() <= 0 )
			return null;
		List<BlockPos> expanded = new ArrayList<>();
		List<BlockPos> candidates = new ArrayList<>();
		float range = host.configuration().range();
		// Squares the range to match distance; range 8 becomes 64.
		range *= range;
		for( GolemMarker marker : host.markers().inDimension( level.m_46472_().m_135782_() ) ) {
			BlockPos pos = marker.pos();
			if( !level.m_46805_( pos ) || distance( host, pos ) > range )
				continue;
			BlockEntity block = level.m_7702_( pos );
			if( block instanceof EssentiaJarBlockEntity )
				expanded.add( pos );
			else if( block instanceof EssentiaReservoirBlockEntity reservoir && accepts( host, reservoir, reservoir.facing() ) )
				candidates.add( pos );
			else if( block instanceof EssentiaTransport transport && accepts( host, transport, marker.face() ) )
				candidates.add( pos );
		}
		// Marked jars extend to every jar connected to them
		Map<String, EssentiaJarBlockEntity> jars = new HashMap<>();
		// Depth-first flood fill: each jar found pushes its six neighbours, and visited or
		// unloaded positions are skipped. Each jar is therefore recorded once even when several
		// marked jars belong to the same group.
		for( BlockPos pos : expanded ) {
			ArrayDeque<BlockPos> stack = new ArrayDeque<>();
			stack.push( pos );
			while( !stack.isEmpty() ) {
				BlockPos current = stack.pop();
				if( jars.containsKey( key( current ) ) || !level.m_46805_( current ) )
					continue;
				if( level.m_7702_( current ) instanceof EssentiaJarBlockEntity jar ) {
					jars.put( key( current ), jar );
					for( int i = 5; i >= 0; i-- )
						stack.push( current.m_121945_( Direction.m_122376_( i ) ) );
				}
			}
		}
		// Tiers 0 to 6 are tried in order, and the loop stops after the first tier that leaves
		// candidates non-empty. When non-jar candidates already exist, only tier 0 jars are added.
		// Jars of tier -1 never match.
		for( int tier = 0; tier < 7; tier++ ) {
			for( EssentiaJarBlockEntity jar : jars.values() )
				if( tier( host, jar ) == tier )
					candidates.add( jar.m_58899_() );
			if( !candidates.isEmpty() )
				break;
		}
		BlockPos best = null;
		double bestDistance = Double.MAX_VALUE;
		for( BlockPos pos : candidates ) {
			double effective = distance( host, pos );
			// Void jars are only chosen when nothing else is in range
			if( level.m_7702_( pos ) instanceof EssentiaJarBlockEntity jar && jar.voidJar() )
				effective += range;
			if( effective < bestDistance ) {
				bestDistance = effective;
				best = pos;
			}
		}
		return best;
	}

	public static boolean accepts( GolemWorkHost host, EssentiaTransport transport, Direction face ) {
		// Requires input allowed on the face, positive suction, and either no suction type or one
		// equal to the carried essentia.
		return transport.canInput( face ) && transport.suction( face ) > 0 && ( transport.suctionType( face ) == null || transport.suctionType( face ).equals( host.essentia() ) );
	}

	// Lower tiers are preferred; -1 means the jar cannot take the essentia
	private static int tier( GolemWorkHost host, EssentiaJarBlockEntity jar ) {
		// Filtered jars rank 0 to 2 and unfiltered ones 3 to 6. A filtered jar that is full and
		// not void falls through to -1.
		if( !jar.accepts( host.essentia() ) )
			return -1;
		boolean same = host.essentia().equals( jar.aspect() );
		boolean empty = jar.aspect() == null || jar.amount() == 0;
		if( jar.filter() != null ) {
			if( same && jar.amount() > 0 && jar.amount() < jar.capacity() )
				return 0;
			else if( empty )
				return 1;
			else if( same && jar.amount() >= jar.capacity() && jar.voidJar() )
				return 2;
		} else if( same && jar.amount() > 0 && jar.amount() < jar.capacity() )
			return 3;
		else if( empty && !jar.voidJar() )
			return 4;
		else if( same && jar.voidJar() )
			return 5;
		else if( empty && jar.voidJar() )
			return 6;
		return -1;
	}
}
