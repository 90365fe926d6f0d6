/*
 * Block entity for crystal clusters with no state of its own; it only binds the
 * TCArcane.CRYSTAL_CLUSTER_ENTITY type to a position and block state.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CrystalClusterBlockEntity extends BlockEntity {
    public CrystalClusterBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.CRYSTAL_CLUSTER_ENTITY.get(), pos, state);
    }
}
