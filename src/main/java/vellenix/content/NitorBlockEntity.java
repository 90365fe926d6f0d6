/*
 * Holds no state of its own; it binds each nitor position to the registered NITOR_ENTITY type so
 * that NitorBlock's client ticker can run there.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class NitorBlockEntity extends BlockEntity {
    public NitorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.NITOR_ENTITY.get(), pos, state);
    }
}
