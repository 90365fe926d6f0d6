package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no data; it only gives the void renderer a place to draw the shell's planes.
 */
public class EldritchVoidBlockEntity extends BlockEntity {
    /**
     * EldritchVoidBlock creates one of these for every placed block, so the block entity type must
     * accept that block.
     */
    public EldritchVoidBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.VOID_ENTITY.get(), pos, state);
    }
}
