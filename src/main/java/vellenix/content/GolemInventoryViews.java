/*
 * Static helpers that home-inventory goals use to find item storage at a block position. exists
 * tests whether an inventory is there, single returns one view of it as an IItemHandler, and
 * partner returns the other half of a double chest or null.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public class GolemInventoryViews {

    private GolemInventoryViews() {}

    public static boolean exists(ServerLevel level, BlockPos pos) {
        // Out-of-height or unloaded positions are rejected before any block entity is read.
        if (level.isOutsideBuildHeight(pos) || !level.isLoaded(pos)) return false;
        if (level.getBlockEntity(pos) instanceof Container) return true;
        // Tries the unsided lookup first, then each of the six faces; any non-null handler counts.
        if (GolemItemTransfer.at(level, pos, null) != null) return true;
        for (Direction face : Direction.values()) if (GolemItemTransfer.at(level, pos, face) != null) return true;
        return false;
    }

    public static IItemHandler single(ServerLevel level, BlockPos pos, Direction face) {
        if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) return null;
        BlockEntity entity = level.getBlockEntity(pos);
        // WorldlyContainer is a subtype of Container, so it is tested first. This keeps the face's
        // slot rules in the wrapper instead of exposing every slot.
        if (entity instanceof WorldlyContainer sided) return new SidedInvWrapper(sided, face);
        if (entity instanceof Container container) return new InvWrapper(container);
        // Falls back to GolemItemTransfer.at when the block entity is neither container type.
        return GolemItemTransfer.at(level, pos, face);
    }

    public static BlockPos partner(ServerLevel level, BlockPos pos) {
        // Only chest block entities can have a partner.
        if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof ChestBlockEntity)) return null;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return null;
        // The connected direction, read from the chest's own state, points at the other half.
        BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
        if (!level.isLoaded(partner)) return null;
        BlockState other = level.getBlockState(partner);
        // The neighbour counts only if it is the same block with the same facing, is not single,
        // has the opposite half type and holds a chest block entity; otherwise the result is null.
        return other.is(state.getBlock()) && other.getValue(ChestBlock.FACING) == state.getValue(ChestBlock.FACING) &&
                other.getValue(ChestBlock.TYPE) != ChestType.SINGLE &&
                other.getValue(ChestBlock.TYPE) != state.getValue(ChestBlock.TYPE) &&
                level.getBlockEntity(partner) instanceof ChestBlockEntity ? partner : null;
    }
}
