/*
 * A block with a powered flag that follows whether it receives a redstone signal, updated whenever
 * a neighbour changes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class GolemFetterBlock extends Block {
	public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

	public GolemFetterBlock() {
		// Breaking strength 2, blast resistance 6, and drops only with the correct tool.
		super( BlockBehaviour.Properties.m_284310_().m_60913_( 2.0F, 6.0F ).m_60999_().m_60918_( SoundType.f_56742_ ) );
		// New blocks start unpowered.
		m_49959_( f_49792_.m_61090_().m_61124_( POWERED, false ) );
	}

	@Override
	protected void m_7926_( StateDefinition.Builder<Block, BlockState> builder ) {
		builder.m_61104_( POWERED );
	}

	@Override
	public void m_6861_( BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean boxOpen ) {
		// Writes the state only when the flag differs, using flag 3 so neighbours are updated and
		// clients are told.
		boolean powered = level.m_276867_( pos );
		if( state.m_61143_( POWERED ) != powered )
			level.m_7731_( pos, state.m_61124_( POWERED, powered ), 3 );
		super.m_6861_( state, level, pos, block, neighbor, boxOpen );
	}
}
