/*
 * Thin metal grate slab in the top three pixels of the block that opens and closes. Clicking
 * toggles it on the server, and neighbour updates close it under redstone power. The collision
 * shape depends on the closed state and on the colliding entity, so grate-spawned items always
 * fall through. The paired block entity spawns items that pass through the slab.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MetalGrateBlock extends BaseEntityBlock {
    /**
     * Stored block state flag that drives collision and the paired block entity's insertion rules.
     */
    public static final BooleanProperty CLOSED = BooleanProperty.m_61465_("closed");
    /**
     * Covers y 13 to 16 of 16, a 3-pixel plate at the top of the block. It is also used as the
     * outline in every state.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 13, 0, 16, 16, 16);

    public MetalGrateBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(3.0F, 17.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
        // New and placed grates start open.
        m_49959_(f_49792_.m_61090_().m_61124_(CLOSED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(CLOSED);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MetalGrateBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Items spawned by the block entity pass through whether the grate is open or closed.
        if (context instanceof EntityCollisionContext entity && entity.m_193113_() instanceof GrateItemEntity) {
            return Shapes.m_83040_();
        }
        // An open grate only stops real non-item entities
        return state.m_61143_(CLOSED) || (context instanceof EntityCollisionContext entity
                && entity.m_193113_() != null && !(entity.m_193113_() instanceof ItemEntity))
                ? SHAPE : Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // State changes happen only on the server. The client just returns the side-appropriate
        // success result.
        if (!level.f_46443_) change(level, pos, state, !state.m_61143_(CLOSED));
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        if (!level.f_46443_) {
            // Power always closes the grate. With no power, it opens only if the neighbour that
            // changed is a signal source by default, so unrelated neighbour changes don't reopen a
            // manually closed grate.
            boolean power = level.m_276867_(pos);
            if (power || neighbor.m_49966_().m_60803_()) change(level, pos, state, power);
        }
    }

    private static void change(Level level, BlockPos pos, BlockState state, boolean closed) {
        // Skipping an unchanged state avoids redundant block updates and repeated sounds on every
        // neighbour tick.
        if (state.m_61143_(CLOSED) == closed) return;
        // Flag 2 sends the new state to clients without triggering neighbour updates.
        level.m_7731_(pos, state.m_61124_(CLOSED, closed), 2);
        // One sound plays for closing and another for opening. Pitch is a random float in [0,1)
        // times 0.1 plus 0.9, giving 0.9 to just under 1.0.
        level.m_5594_(null, pos, closed ? SoundEvents.f_12628_ : SoundEvents.f_12629_, SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
    }
}
