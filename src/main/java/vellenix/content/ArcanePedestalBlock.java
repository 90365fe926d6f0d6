/*
 * A block that holds one item and takes it or gives it back on right click. Its block entity holds
 * the item. The block supplies the shape, the comparator signal, and the item ejection when
 * something occupies the space above. When the block is replaced, the item drops and comparators
 * are updated. A custom name on the placed item stack is passed to the block entity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ArcanePedestalBlock extends BaseEntityBlock {
	public ArcanePedestalBlock() {
		super(BlockBehaviour.Properties.m_284310_().m_60913_(3, 15).m_60955_()
				.m_60999_());
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
			CollisionContext context) {
		// The outline is stacked in sixteenths of a block: a base from 0 to 4 high, an 8-wide
		// pillar from 4 to 12, and a 12-wide top plate from 12 to 16.
		return Shapes.m_83124_(
				m_49796_(0, 0, 0, 16, 4, 16),
				m_49796_(4, 4, 4, 12, 12, 12),
				m_49796_(2, 12, 2, 14, 16, 14));
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
			CollisionContext context) {
		// Collision is a full cube even though the outline is stepped.
		return Shapes.m_83144_();
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new ArcanePedestalBlockEntity(pos, state);
	}

	@Override
	public boolean m_7278_(BlockState state) {
		return true;
	}

	@Override
	public int m_6782_(BlockState state, Level level, BlockPos pos) {
		// The container allows one slot holding one item, so the signal is zero when empty and
		// full strength when holding an item.
		return level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal ?
				AbstractContainerMenu.m_38938_(pedestal) : 0;
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		if (!(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal))
			return InteractionResult.PASS;
		// An empty pedestal clicked with an empty hand passes, leaving the click to other
		// handlers.
		if (pedestal.m_7983_() && player.m_21120_(hand).m_41619_())
			return InteractionResult.PASS;
		// The client only reports success and never changes the contents; the server makes the
		// change.
		if (level.f_46443_)
			return InteractionResult.SUCCESS;
		if (!level.m_7966_(player, pos))
			return InteractionResult.FAIL;

		float pitch;
		// An occupied pedestal always gives its item back, even if the player holds something, so
		// a click never swaps items. The removal call does not sync by itself, so sync follows.
		if (!pedestal.m_7983_()) {
			ItemStack old = pedestal.m_8016_(0);
			pedestal.sync();
			ItemEntity item = new ItemEntity(level, player.m_20185_(), player.m_20186_(),
					player.m_20189_(), old);
			item.m_32060_();
			level.m_7967_(item);
			pitch = 1.5F;
		} else {
			// Exactly one item is split off the held stack.
			pedestal.m_6836_(0, player.m_21120_(hand).m_41620_(1));
			player.m_150109_().m_6596_();
			pitch = 1.6F;
		}
		level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.2F,
				((level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.7F + 1F) * pitch);
		return InteractionResult.CONSUME;
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
			BlockPos fromPos, boolean moving) {
		// Only a loaded, non-empty block above ejects the item. The pedestal itself stays in
		// place.
		if (!level.f_46443_ && level.m_46805_(pos.m_7494_()) && !level.m_46859_(pos.m_7494_()) &&
				level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal) {
			Containers.m_19002_(level, pos, pedestal);
			pedestal.m_6211_();
		}
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState,
			boolean moving) {
		// Changing to another state of this same block keeps the item. Only replacement by a
		// different block drops it.
		if (!newState.m_60713_(this) && !level.f_46443_ &&
				level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal) {
			Containers.m_19002_(level, pos, pedestal);
			level.m_46717_(pos, this);
		}
		super.m_6810_(state, level, pos, newState, moving);
	}

	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer,
			ItemStack stack) {
		if (stack.m_41788_() && level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal)
			pedestal.setCustomName(stack.m_41786_().getString());
	}
}
