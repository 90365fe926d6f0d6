/*
 * Block entity for the eldritch crystal; it only binds itself to the CRYSTAL_ENTITY type and holds
 * no state.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EldritchCrystalBlockEntity extends BlockEntity {
    public EldritchCrystalBlockEntity(BlockPos pos, BlockState state) {
        super(TCEldritch.CRYSTAL_ENTITY.get(), pos, state);
    }
}
