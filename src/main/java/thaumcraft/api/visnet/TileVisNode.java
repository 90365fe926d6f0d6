/*
 * Abstract base that lets addon code extend the vis network node block entity through this API
 * package.
 */
package thaumcraft.api.visnet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.VisNetworkNodeBlockEntity;

public abstract class TileVisNode extends VisNetworkNodeBlockEntity {
    protected TileVisNode(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
