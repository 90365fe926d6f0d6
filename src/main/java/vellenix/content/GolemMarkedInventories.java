/*
 * Lists the marked inventory positions in the host's current dimension, optionally only those
 * close to the golem, and filters them to inventories that can give a wanted stack or take an
 * offered one. A marked inventory's partner position is listed with it, and each check runs
 * through the faces marked with the requested color, through GolemItemTransfer with false as the
 * last argument. Lists may contain the same position more than once.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

public class GolemMarkedInventories {
    private GolemMarkedInventories() {}

    public static List<BlockPos> positions(GolemWorkHost host, boolean adjacent) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        ArrayList<BlockPos> full = new ArrayList<>();
        // inDimension also deletes markers stored for other dimensions from the host's marker
        // store, so calling this prunes those entries for good.
        for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
            BlockPos position = marker.pos();
            // Markers whose position fails GolemInventoryViews.exists are skipped, along with
            // their partners.
            if (!GolemInventoryViews.exists(level, position)) continue;
            full.add(position);
            BlockPos partner = GolemInventoryViews.partner(level, position);
            if (partner != null) full.add(partner);
        }
        if (!adjacent) return full;
        ArrayList<BlockPos> close = new ArrayList<>();
        for (BlockPos position : full) {
            // Keeps entries closer than 4; since full already holds partners, a close position's
            // partner can be added a second time here.
            if (host.mob().m_20182_().m_82557_(Vec3.m_82512_(position)) >= 4) continue;
            close.add(position);
            BlockPos partner = GolemInventoryViews.partner(level, position);
            if (partner != null) close.add(partner);
        }
        return close;
    }

    public static List<BlockPos> withGoods(GolemWorkHost host, ItemStack wanted, byte color) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        ArrayList<BlockPos> result = new ArrayList<>();
        // Each position is tested only on faces with a marker matching color; a color of -1
        // matches markers of any color.
        for (BlockPos position : positions(host, false)) {
            for (Direction side : host.markers().faces(position, level.m_46472_().m_135782_(), color)) {
                IItemHandler handler = GolemInventoryViews.single(level, position, side);
                // A non-empty result from extract counts the position as holding goods, and break
                // moves on to the next position.
                if (!GolemItemTransfer.extract(handler, wanted, wanted.m_41613_(),
                        host.configuration(), false).m_41619_()) { result.add(position); break; }
                // Only when the marked block itself gave nothing is its partner tried through the
                // same side; the partner has no break, so it may be added once per matching face.
                BlockPos partner = GolemInventoryViews.partner(level, position);
                if (partner == null) continue;
                IItemHandler partnerHandler = GolemInventoryViews.single(level, partner, side);
                if (!GolemItemTransfer.extract(partnerHandler, wanted, wanted.m_41613_(),
                        host.configuration(), false).m_41619_()) result.add(partner);
            }
        }
        return result;
    }

    public static List<BlockPos> withRoom(GolemWorkHost host, ItemStack offered, byte color) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        ArrayList<BlockPos> result = new ArrayList<>();
        for (BlockPos position : positions(host, false)) {
            for (Direction side : host.markers().faces(position, level.m_46472_().m_135782_(), color)) {
                // If the stack returned by insert is not equal to offered under m_41728_, the
                // position counts as having room.
                if (!ItemStack.m_41728_(GolemItemTransfer.insert(level, position, side,
                        offered, false), offered)) { result.add(position); break; }
                BlockPos partner = GolemInventoryViews.partner(level, position);
                if (partner == null) continue;
                if (!ItemStack.m_41728_(GolemItemTransfer.insert(level, partner, side,
                        offered, false), offered)) result.add(partner);
            }
        }
        return result;
    }
}
