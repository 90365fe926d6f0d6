/*
 * Candle block that must stand on a supporting face. m_7898_ tests the block underneath, and
 * m_7417_ turns the candle into Blocks.f_50016_ when that test fails after a neighbour update.
 * m_214162_ emits two particles above the block. The light level is 14 in every state, and color
 * is a per-instance value given at construction.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decorative block that gives off light, smoke and a small flame.
 */
public class TallowCandleBlock extends Block {
	/**
	 * A table of 16 RGB values; the color field is passed in separately and is not checked against
	 * it.
	 */
	public static final int[] COLORS = {
		0xF0F0F0, 0xEB8844, 0xC354CD, 0x6689D3, 0xDECF2A, 0x41CD34, 0xD88198, 0x434343,
		0xA0A0A0, 0x287697, 0x7B2FBE, 0x253192, 0x51301A, 0x3B511A, 0xB3312C, 0x1E1B1B,
	};
	
	public final int color;
	
	public TallowCandleBlock(int color) {
		super(BlockBehaviour.Properties.m_284310_()
			.m_60978_(.1f)
			.m_60918_(SoundType.f_56745_)
			.m_60910_()
			.m_60955_()
			.m_60953_(s -> 14)
		);
		this.color = color;
	}
	
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		// The shape spans 6 to 10 on x and z and 0 to 8 on y, an upright box centred in the block.
		return m_49796_(6, 0, 6, 10, 8, 10);
	}
	
	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		// Support means the block below passes m_60783_ for its UP face.
		return level.m_8055_(pos.m_7495_())
			.m_60783_(level, pos.m_7495_(), Direction.UP);
	}
	
	@Override
	public BlockState m_7417_(BlockState state, Direction dir, BlockState dirState, LevelAccessor level, BlockPos pos, BlockPos dirPos) {
		return !m_7898_(state, level, pos)
			? Blocks.f_50016_.m_49966_()
			: super.m_7417_(state, dir, dirState, level, pos, dirPos);
	}
	
	@Override
	public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
		// Both particles share one point, centred in x and z and 0.7 above the base, with zero
		// velocity.
		level.m_7106_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 0, 0, 0);
		level.m_7106_(ParticleTypes.f_123744_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5, 0, 0, 0);
	}
}
