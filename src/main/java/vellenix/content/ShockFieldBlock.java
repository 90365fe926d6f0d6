/*
 * An unrendered block with an empty shape that damages and slows every entity touching it. It
 * removes itself on its next scheduled or random tick, or by chance on contact. On the client it
 * shows ground sparks and sometimes plays a sound.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.ClientFocusEffects;

/** Invisible temporary shock field that hurts and slows entities inside it. */
public class ShockFieldBlock extends Block {
	public ShockFieldBlock() {
		super(BlockBehaviour.Properties.m_284310_()
				.m_60996_()
				.m_280170_()
				.m_60910_()
				.m_60955_()
				.m_60913_(100.0f, 50.0f)
				.m_60953_(state -> 8)
				.m_60977_()
				.m_222994_());
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level,
			BlockPos position, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public void m_213898_(BlockState state, ServerLevel level, BlockPos position,
			RandomSource random) {
		// Random and scheduled ticks both expire the field.
		level.m_7471_(position, false);
	}

	@Override
	public void m_213897_(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
		level.m_7471_(position, false);
	}

	@Override
	public void m_7892_(BlockState state, Level level, BlockPos position, Entity entity) {
		if (!level.f_46443_) {
			// Deals 1 or 2 magic damage, only on the server.
			entity.m_6469_(level.m_269111_().m_269425_(), 1 + level.f_46441_.m_188503_(2));
			// Each contact call has a 1 in 100 chance of removing the field early.
			if (level.f_46441_.m_188503_(100) == 0) {
				level.m_7471_(position, false);
			}
		}
		// Runs on both client and server. Horizontal motion keeps 80 percent per contact call, and
		// vertical motion is untouched.
		Vec3 motion = entity.m_20184_();
		entity.m_20256_(motion.m_82542_(0.8, 1.0, 0.8));
	}

	@Override
	public void m_214162_(BlockState state, Level level, BlockPos position, RandomSource random) {
		ClientFocusEffects.groundSpark(level, position);
		// One animation tick in 50 plays a sound. Pitch is 1.0 plus the difference of two floats
		// in [0, 1) times 0.2, so it falls between 0.8 and 1.2.
		if (random.m_188503_(50) == 0) {
			level.m_7785_(position.m_123341_(), position.m_123342_(), position.m_123343_(),
					TCSounds.JACOBS.get(), SoundSource.BLOCKS, 0.5f,
					1.0f + (random.m_188501_() - random.m_188501_()) * 0.2f, false);
		}
	}
}
