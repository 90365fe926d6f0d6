/*
 * Takes essentia from the golem's home inventory, or from the fullest alembic stacked above it,
 * and adds it to the essentia the golem carries. The start check picks a source and stores its
 * offset in height. The start step then reuses that offset to find the block. nextCheck holds a
 * game time before which the check is skipped: 20 ticks after a source is found and 2 ticks after
 * a transfer. Since the goal never continues, each run makes one transfer during its start step.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

public class GolemEssentiaGatherGoal extends Goal {
	private final GolemWorkHost host;
	private long nextCheck;
	private int height;

	public GolemEssentiaGatherGoal( GolemWorkHost host ) {
		this.host = host;
		m_7021_( EnumSet.of( Flag.MOVE, Flag.LOOK ) );
	}

	/**
	 * True when the golem carries nothing. Otherwise the golem must be below its carry limit and
	 * either have no type yet or a type matching the source's type on that face or with no face.
	 * Because && binds before ||, the limit applies only when something is carried.
	 */
	private boolean compatible( EssentiaTransport transport, Direction face ) {
		return host.essentiaAmount() == 0
			|| ( host.essentia() == null || Objects.equals( host.essentia(), transport.essentiaType( face ) ) || Objects.equals( host.essentia(), transport.essentiaType( null ) ) )
				&& host.essentiaAmount() < host.configuration().carryLimit();
	}

	@Override
	public boolean m_8036_() {
		// Skips the check while the golem is still navigating or until the game time reaches
		// nextCheck.
		if( !host.workEnabled() || !( host.mob().m_9236_() instanceof ServerLevel level ) || !host.mob().m_21573_().m_26571_() || nextCheck > level.m_46467_() )
			return false;
		BlockPos pos = host.homeInventory();
		// The squared distance is compared with 6.0, so the golem must be within about 2.45 blocks
		// of the home block's centre.
		if( !level.m_46805_( pos ) || host.mob().m_20182_().m_82557_( Vec3.m_82512_( pos ) ) > 6.0D )
			return false;
		height = 0;
		BlockEntity block = level.m_7702_( pos );
		if( block instanceof EssentiaTransport transport ) {
			// Alembics and jars are read from their top, a reservoir from its own facing, and
			// anything else from the face the home is marked on.
			Direction face = block instanceof AlembicBlockEntity || block instanceof EssentiaJarBlockEntity ? Direction.UP : block instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.facing() : host.homeFacing();
			// Jars and reservoirs skip the canOutput test here. height stays 0, so the start step
			// uses the home block itself.
			if( ( block instanceof EssentiaJarBlockEntity || block instanceof EssentiaReservoirBlockEntity || transport.canOutput( face ) ) && transport.essentiaAmount( face ) > 0 && compatible( transport, face ) ) {
				nextCheck = level.m_46467_() + 20L;
				return true;
			}
		}
		if( block == null )
			return false;
		// Otherwise look for the fullest compatible alembic stacked above the home inventory
		height = -1;
		int best = 0;
		// Scans offsets 5 down to 0. The strict > keeps the higher alembic when two hold the same
		// amount. Example: 3 at y=2 and 7 at y=4 gives height 4.
		for( int y = 5; y >= 0; y-- ) {
			BlockEntity above = level.m_7702_( pos.m_6630_( y ) );
			if( above instanceof AlembicBlockEntity alembic )
				if( ( host.essentiaAmount() == 0 || ( host.essentia() == null || host.essentia().equals( alembic.aspect() ) ) && host.essentiaAmount() < host.configuration().carryLimit() ) && alembic.amount() > best ) {
					best = alembic.amount();
					height = y;
					nextCheck = level.m_46467_() + 20L;
				}
		}
		// height is still -1 when no alembic qualified.
		return height >= 0;
	}

	@Override
	public boolean m_8045_() {
		return false;
	}

	@Override
	public void m_8056_() {
		if( !( host.mob().m_9236_() instanceof ServerLevel level ) )
			return;
		// The block may have changed since the check, so every test is repeated here.
		BlockPos pos = host.homeInventory().m_6630_( height );
		if( !level.m_46805_( pos ) )
			return;
		BlockEntity block = level.m_7702_( pos );
		if( !( block instanceof EssentiaTransport transport ) )
			return;
		Direction face = block instanceof AlembicBlockEntity || block instanceof EssentiaJarBlockEntity ? Direction.UP : host.homeFacing();
		if( block instanceof EssentiaReservoirBlockEntity reservoir )
			face = reservoir.facing();
		if( !transport.canOutput( face ) || transport.essentiaAmount( face ) <= 0 || !compatible( transport, face ) )
			return;
		// Prefers the face's type and falls back to the type reported without a face.
		Aspect aspect = transport.essentiaType( face );
		if( aspect == null )
			aspect = transport.essentiaType( null );
		if( aspect == null )
			return;
		// A reservoir reports the amount of this one aspect; other blocks report the total on the
		// face.
		int available = block instanceof EssentiaReservoirBlockEntity reservoir ? reservoir.revealedAspects().amount( aspect ) : transport.essentiaAmount( face );
		// Example: carry limit 10, carrying 4, 20 available gives a request of 6.
		int requested = Math.min( available, host.configuration().carryLimit() - host.essentiaAmount() );
		int taken = transport.takeEssentia( aspect, requested, face );
		if( taken > 0 ) {
			host.essentia( aspect, host.essentiaAmount() + taken );
			// Pitch is 1 plus 0.3 times the difference of two random floats in [0,1), so it stays
			// between 0.7 and 1.3.
			level.m_6269_( null, host.mob(), SoundEvents.f_11918_, SoundSource.NEUTRAL, 0.05F, 1.0F + ( ( level.f_46441_.m_188501_() - level.f_46441_.m_188501_() ) * 0.3F ) );
		} else
			host.essentia( host.essentiaAmount() == 0 ? null : host.essentia(), host.essentiaAmount() );
		nextCheck = level.m_46467_() + 2L;
	}
}
