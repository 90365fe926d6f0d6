/*
 * Puts the host's carried stack into a marked inventory while the host stands with its navigation
 * idle. The start check walks GolemMarkedInventories.positions(host, true), skips the home
 * inventory, and stops at the first position where a simulated insert (last argument false)
 * through a marked face, on the block or on its partner, changes the stack. m_8056_ then performs
 * real inserts (true) into that destination and its partner, opening the destination while the
 * short chestTicks window runs. m_8041_ closes whichever block last received an insert.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class GolemEmptyPlaceGoal extends Goal {
    private final GolemWorkHost host;
    /**
     * When true, only color -1 faces count and a face needs a simulated extract of the carried
     * item to return something, meaning the inventory already holds some.
     */
    private final boolean sorting;
    private BlockPos destination;
    private BlockPos closeAt;
    private int ticks;
    private int chestTicks;

    public GolemEmptyPlaceGoal(GolemWorkHost host) {
        this(host, false);
    }

    public GolemEmptyPlaceGoal(GolemWorkHost host, boolean sorting) {
        this.host = host;
        this.sorting = sorting;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_8036_() {
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level) || host.carried().m_41619_() || !host.mob().m_21573_().m_26571_()) {
            return false;
        }
        // Each position is tried in the order GolemMarkedInventories returns them, and the first
        // with room wins.
        for (BlockPos pos : GolemMarkedInventories.positions(host, true)) {
            if (pos.equals(host.homeInventory())) continue;
            List<Byte> colors = sorting ? List.of((byte) -1) : host.filters().matchingColors(host.carried(), host.configuration());
            for (byte color : colors) {
                List<Direction> faces = host.markers().faces(pos, level.m_46472_().m_135782_(), color);
                for (Direction face : faces) {
                    if (sorting && GolemItemTransfer.extract(GolemInventoryViews.single(level, pos, face), host.carried(), host.carried().m_41613_(), host.configuration(), false).m_41619_()) continue;
                    // A leftover that differs from the carried stack means at least part of it
                    // fits through this face.
                    if (!ItemStack.m_41728_(GolemItemTransfer.insert(level, pos, face, host.carried(), false), host.carried())) {
                        destination = pos;
                        return true;
                    }
                }
                BlockPos partner = GolemInventoryViews.partner(level, pos);
                if (partner == null) continue;
                for (Direction face : faces) {
                    if (sorting && GolemItemTransfer.extract(GolemInventoryViews.single(level, partner, face), host.carried(), host.carried().m_41613_(), host.configuration(), false).m_41619_()) continue;
                    boolean unchanged = ItemStack.m_41728_(GolemItemTransfer.insert(level, partner, face, host.carried(), false), host.carried());
                    // Both modes accept a partner only when its simulated insert changes the
                    // stack, which means there is room.
                    if (!unchanged) {
                        // Destination stays the marked position even when only the partner has
                        // room; m_8056_ looks the partner up again from it.
                        destination = pos;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        ticks = 200;
        // Re-checks the destination, since the inventory may have vanished between the start check
        // and this call.
        if (!(host.mob().m_9236_() instanceof ServerLevel level) || destination == null || destination.equals(host.homeInventory()) || !GolemInventoryViews.exists(level, destination)) {
            return;
        }
        for (byte color : host.filters().matchingColors(host.carried(), host.configuration())) {
            List<Direction> faces = host.markers().faces(destination, level.m_46472_().m_135782_(), color);
            for (Direction face : faces) {
                // The leftover from each real insert becomes the new carried stack. chestTicks and
                // closeAt are set after every attempt, even one that moved nothing.
                host.carried(GolemItemTransfer.insert(level, destination, face, host.carried(), true));
                chestTicks = 5;
                closeAt = destination;
                if (host.carried().m_41619_()) break;
            }
            BlockPos partner = GolemInventoryViews.partner(level, destination);
            if (partner != null && !host.carried().m_41619_()) {
                for (Direction face : faces) {
                    // A simulated insert screens each partner face first, so chestTicks and
                    // closeAt change only when the partner takes something.
                    if (ItemStack.m_41728_(GolemItemTransfer.insert(level, partner, face, host.carried(), false), host.carried())) continue;
                    host.carried(GolemItemTransfer.insert(level, partner, face, host.carried(), true));
                    chestTicks = 5;
                    closeAt = partner;
                    if (host.carried().m_41619_()) break;
                }
            }
            // A chestTicks value of 5 means inserts ran for this color, so the destination is
            // opened and later colors are skipped.
            if (chestTicks == 5) {
                host.openInventory(destination);
                return;
            }
        }
    }

    @Override
    public boolean m_8045_() {
        // Keeps running while work is enabled and the 200-tick counter lasts, as long as another
        // target exists or the 5-tick chest window is still open.
        return host.workEnabled() && ticks > 0 && (m_8036_() || chestTicks > 0);
    }

    @Override
    public void m_8037_() {
        ticks--;
        chestTicks--;
    }

    @Override
    public void m_8041_() {
        // Clearing closeAt ensures a later stop does not close the same inventory again.
        if (closeAt != null) {
            host.closeInventory(closeAt);
            closeAt = null;
        }
    }
}
