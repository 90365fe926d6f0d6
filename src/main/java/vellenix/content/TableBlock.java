/*
 * Implements a table block that is either a lone SINGLE table or one half of a two-block research
 * table, with MASTER and EXTENSION halves. FACING on each half points toward its mate. paired(),
 * neighbour updates and removal keep the pair consistent: a half whose loaded mate no longer
 * matches reverts to the default SINGLE state. The MASTER half holds the contents, and they are
 * dropped when it stops being a master. Right-clicks on either half go through interactionOwner()
 * to the MASTER's ResearchTableBlockEntity. That entity's menu opens only on the server and only
 * when owner() is true.
 */
package vellenix.content;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class TableBlock extends BaseEntityBlock
{
	public enum Part implements StringRepresentable
	{
		SINGLE, MASTER, EXTENSION;

		@Override
		public String m_7912_()
		{
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);
	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
	/**
	 * Only the four horizontal neighbours are searched, in this fixed order, so an extension
	 * touching two candidate masters picks the first one listed.
	 */
	public static final List<Direction> SEARCH_ORDER = List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

	public TableBlock()
	{
		super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60978_(2.5F)
			.m_60918_(SoundType.f_56736_).m_60955_());
		// Default state is a lone table facing SOUTH; it is also the state every half reverts to
		// when its pair breaks.
		m_49959_(f_49792_.m_61090_().m_61124_(PART, Part.SINGLE).m_61124_(FACING, Direction.SOUTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.m_61104_(PART, FACING);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context)
	{
		// Placement always yields SINGLE with FACING EAST or SOUTH, chosen by whether the
		// context's m_8125_ direction lies on the X axis.
		return m_49966_().m_61124_(FACING, context.m_8125_().m_122434_() == Direction.Axis.X ? Direction.EAST : Direction.SOUTH);
	}

	@Override
	public RenderShape m_7514_(BlockState state)
	{
		return RenderShape.MODEL;
	}

	@Override
	public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player)
	{
		// A lone table gives the TABLE item; either half of a pair gives RESEARCH_TABLE.
		return new ItemStack(state.m_61143_(PART) == Part.SINGLE ? TCItems.TABLE.get() : TCItems.RESEARCH_TABLE.get());
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state)
	{
		return new ResearchTableBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
	{
		// When level.f_46443_ is true no ticker is returned; otherwise ticking applies only when
		// the type matches TABLE_ENTITY.
		return level.f_46443_ ? null : BaseEntityBlock.m_152132_(type, TCTables.TABLE_ENTITY.get(),
			(level0, pos0, state0, blockEntity0) -> ResearchTableBlockEntity.tick(level0, pos0, state0, blockEntity0));
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
	{
		return Shapes.m_83144_();
	}

	@Override
	public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos)
	{
		return Block.m_49796_(0, 15, 0, 16, 16, 16);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
	{
		if (state.m_61143_(PART) == Part.SINGLE)
			return Shapes.m_83144_();
		var direction = state.m_61143_(FACING);
		// For a half, the box grows one block toward the mate: a step of -1 on an axis lowers that
		// minimum to -1, and +1 raises that maximum to 2. For FACING EAST this spans x 0 to 2 and
		// z 0 to 1, covering both blocks.
		return Shapes.m_83048_(Math.min(0, direction.m_122429_()), 0, Math.min(0, direction.m_122431_()),
			1 + Math.max(0, direction.m_122429_()), 1, 1 + Math.max(0, direction.m_122431_()));
	}

	public static boolean paired(Level level, BlockPos pos, BlockState state)
	{
		if (state.m_61143_(PART) == Part.SINGLE)
			return false;
		var other = pos.m_121945_(state.m_61143_(FACING));
		if (!level.m_46805_(other))
			return false;
		var mate = level.m_8055_(other);
		// True only if the block FACING points at is loaded, is this same block, and holds the
		// opposite part (MASTER pairs with EXTENSION and the reverse). A SINGLE state is never
		// paired.
		return mate.m_60713_(state.m_60734_()) && mate.m_61143_(PART) == (state.m_61143_(PART) == Part.MASTER ? Part.EXTENSION : Part.MASTER);
	}

	@Override
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving)
	{
		// The mate position must be loaded, so a pair split across an unloaded chunk is left
		// alone. Otherwise a broken half resets to the default SINGLE state with flag 3.
		if (!level.f_46443_ && state.m_61143_(PART) != Part.SINGLE && level.m_46805_(pos.m_121945_(state.m_61143_(FACING)))
				&& !paired(level, pos, state))
			level.m_7731_(pos, m_49966_(), 3);
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving)
	{
		// Contents drop when the block is replaced by a different one, or when a MASTER changes to
		// another part, for example when it is reset to SINGLE. Both checks run before super,
		// while the block entity can still be read.
		if (!level.f_46443_ && (!next.m_60713_(this) || state.m_61143_(PART) == Part.MASTER && next.m_61143_(PART) != Part.MASTER)
				&& level.m_7702_(pos) instanceof ResearchTableBlockEntity table)
			table.dropContents();
		super.m_6810_(state, level, pos, next, moving);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
	{
		// Sneaking, or clicking a lone table, passes so other handling can run.
		if (player.m_6144_() || state.m_61143_(PART) == Part.SINGLE)
			return InteractionResult.PASS;
		var owner = interactionOwner(level, pos, state);
		// The screen is opened at the owner's position, not the clicked one, so both halves show
		// the master's menu.
		if (owner != null && player instanceof ServerPlayer server && level.m_7702_(owner) instanceof ResearchTableBlockEntity table
				&& table.owner())
			NetworkHooks.openScreen(server, table, owner);
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Nullable
	public static BlockPos interactionOwner(Level level, BlockPos pos, BlockState state)
	{
		// A MASTER returns itself without checking owner().
		if (state.m_61143_(PART) == Part.MASTER)
			return pos;
		if (state.m_61143_(PART) == Part.SINGLE)
			return null;
		for (var direction : SEARCH_ORDER)
		{
			var candidate = pos.m_121945_(direction);
			// An EXTENSION takes the first loaded neighbour whose entity reports owner(), without
			// checking FACING; null comes back if none of the four qualifies.
			if (level.m_46805_(candidate) && level.m_7702_(candidate) instanceof ResearchTableBlockEntity table && table.owner())
				return candidate;
		}
		return null;
	}
}
