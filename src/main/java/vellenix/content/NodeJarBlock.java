/*
 * Glass jar block whose node data lives in a NodeJarBlockEntity. On placement the data is copied
 * in from the item's tag, and pick-block copies it back out to an item.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

/** Glass jar holding a captured node; the node itself lives in the block entity. */
public class NodeJarBlock extends BaseEntityBlock {
    public NodeJarBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60978_(0.3f).m_60955_()
                .m_60918_(new ForgeSoundType(1,1,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR,TCSounds.JAR)));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * Lets skylight pass through the jar.
     */
    @Override public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Ten by ten pixels across, inset three pixels from each side, and twelve pixels high.
        return m_49796_(3, 0, 3, 13, 12, 13);
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NodeJarBlockEntity(pos, state);
    }
    /** Pick-block gives the jar with its node. */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Falls back to the plain item when no jar entity is present.
        return level.m_7702_(pos) instanceof NodeJarBlockEntity jar ? jar.asItem() : super.m_7397_(level, pos, state);
    }
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // An untagged jar item leaves the entity with its empty defaults. A tagged one is read in,
        // and configure makes its charge the capacity as well.
        if (stack.m_41782_() && level.m_7702_(pos) instanceof NodeJarBlockEntity jar)
            jar.configure(NodeJarData.read(stack.m_41783_()));
    }
}
