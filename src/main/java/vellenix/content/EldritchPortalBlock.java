/*
 * Portal block with no shape, full light and unbreakable strength, drawn only by its block entity
 * renderer. It creates an EldritchPortalBlockEntity and ticks it through the registered ticker.
 * Every neighbour update re-checks the blocks directly above and below it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Unbreakable, shapeless portal block that collapses unless framed by devices above and below.
public class EldritchPortalBlock extends BaseEntityBlock {
	public EldritchPortalBlock() {
		super(BlockBehaviour.Properties.m_284310_()
				.m_60913_(-1.0F, 200000.0F)
				.m_60910_()
				.m_60955_()
				.m_60953_(state -> 15)
				.m_222994_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new EldritchPortalBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// A ticker is returned only when the type matches the portal block entity type. There is
		// no side check, so tick runs on both client and server.
		return m_152132_(type, TCEldritch.PORTAL_ENTITY.get(), (world, pos, current, portal) -> portal.tick());
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor,
			LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		// This runs on any neighbour change, so removing either device turns the portal into air
		// at once.
		return TCEldritch.isDevice(level.m_8055_(pos.m_7494_()).m_60734_()) && TCEldritch.isDevice(level.m_8055_(pos.m_7495_()).m_60734_()) ? state
				: Blocks.f_50016_.m_49966_();
	}
}
