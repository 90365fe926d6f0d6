/*
 * Declares a barrier block that renders nothing and whose two shape queries disagree. m_5940_
 * returns an empty shape and m_5939_ a full block, for every state, position and context.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Invisible, unbreakable barrier block with no outline shape and a full collision box.
 */
public class EldritchDoorBarrierBlock extends Block {

    /**
     * Fixed settings shared by every instance: m_60913_ gets -1.0F and Float.MAX_VALUE, followed
     * by m_60955_ and m_222994_.
     */
    public EldritchDoorBarrierBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(-1.0F, Float.MAX_VALUE)
                .m_60955_()
                .m_222994_());
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }
}
