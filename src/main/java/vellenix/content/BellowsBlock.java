/*
 * Bellows block with a facing chosen at placement, an animated block-entity render, and a ticker
 * that calls BellowsBlockEntity.tick on both sides. On the server, placement and every neighbour
 * change recheck whether a furnace block entity sits one step along the horizontal part of the
 * facing. The bellows entity's furnace-attachment flag is then set to match.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Bellows blowing toward FACING. Facing a vanilla furnace it attaches and speeds up its cooking;
 * crucibles and the infernal furnace count the bellows facing them.
 */
public class BellowsBlock extends BaseEntityBlock {
    /**
     * Created with no filter, so it holds all six directions, up and down included.
     */
    public static final DirectionProperty FACING = DirectionProperty.m_156003_("facing");

    public BellowsBlock() {
        // Strength 2.5 sets both hardness and blast resistance; no occlusion keeps neighbouring
        // faces drawn around the partial model.
        super(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60918_(SoundType.f_56736_).m_60955_());
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Blows into the block it was placed against.
        return m_49966_().m_61124_(FACING, context.m_43719_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // No baked block model is drawn; the block entity renderer does all the drawing.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only for the bellows entity type, and with no side check it runs on
        // client and server alike.
        return m_152132_(type, TCArcane.BELLOWS_ENTITY.get(), (tickLevel, pos, tickState, bellows) -> bellows.tick());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        attach(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // A furnace placed or broken next to the bellows reaches here as a neighbour change.
        attach(level, pos);
    }

    private static void attach(Level level, BlockPos pos) {
        if (level.f_46443_ || !(level.m_7702_(pos) instanceof BellowsBlockEntity bellows)) return;
        // Same horizontal target the bellows pumps: the vertical part of the facing is ignored.
        Direction facing = bellows.facing();
        // Facing EAST steps (1, 0) and tests the block at x+1. Facing UP or DOWN steps (0, 0), so
        // it tests its own position, which holds the bellows, and finds no furnace.
        boolean furnace = level.m_7702_(pos.m_7918_(facing.m_122429_(), 0, facing.m_122431_())) instanceof FurnaceBlockEntity;
        if (bellows.furnaceAttachment() != furnace) bellows.setFurnaceAttachment(furnace);
    }
}
