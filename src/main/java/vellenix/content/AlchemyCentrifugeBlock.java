/*
 * Defines the alchemy centrifuge block. It occludes nothing and is drawn by its block entity's
 * animated renderer. It has a slim outline but a full-cube collision box, and its block entity is
 * created and ticked here.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AlchemyCentrifugeBlock extends BaseEntityBlock {
    public AlchemyCentrifugeBlock() {
        // Hardness 0.5 and blast resistance 3.0; noOcclusion keeps the faces of neighbouring
        // blocks drawn beside the partial model.
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.5f, 3.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    public VoxelShape m_5940_(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context
    ) {
        // The outline spans 4 to 12 pixels on x and z over the full height, a centred 8×16×8
        // column.
        return m_49796_(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);
    }

    public VoxelShape m_5939_(
            BlockState state, BlockGetter level, BlockPos pos, CollisionContext context
    ) {
        // Collision stays a full cube even though the outline is narrower.
        return Shapes.m_83144_();
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AlchemyCentrifugeBlockEntity(pos, state);
    }

    /**
     * The same ticker is returned on client and server; tick itself branches on the side.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type
    ) {
        // The ticker is bound only for the centrifuge entity type.
        return m_152132_(
                type,
                TCArcane.ALCHEMY_CENTRIFUGE_ENTITY.get(),
                (world, pos, current, tile) -> tile.tick()
        );
    }
}
