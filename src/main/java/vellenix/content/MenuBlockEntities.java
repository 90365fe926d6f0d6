/*
 * Finds the block entity a menu should bind to, using a position read from the menu's extra data
 * buffer. If no usable entity is found, it builds a stand-alone instance.
 */
package vellenix.content;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MenuBlockEntities {
    private MenuBlockEntities() {
    }

    public static <T extends BlockEntity> T resolve(Inventory inventory, FriendlyByteBuf data, Class<T> type, Block block, BiFunction<BlockPos, BlockState, T> factory) {
        BlockPos pos = data.m_130135_();
        BlockEntity existing = inventory.f_35978_.m_9236_().m_7702_(pos);
        // Only a live entity of the requested type is reused. A wrong type, a missing entity or a
        // removed one falls through.
        if (type.isInstance(existing) && !existing.m_58901_()) {
            return type.cast(existing);
        }
        // The fallback is built from the block's default state and then marked removed, so it is
        // never treated as part of the world.
        T detached = factory.apply(pos, block.m_49966_());
        detached.m_7651_();
        return detached;
    }
}
