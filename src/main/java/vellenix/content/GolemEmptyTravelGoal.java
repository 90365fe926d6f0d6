/*
 * Walks a host that carries a stack toward the nearest marked inventory with room for it. Without
 * sorting, it falls back to a matching marker with no inventory behind it. The start check runs
 * only on ticks that are multiples of workDelay and stores the chosen spot in moveTo. m_8056_
 * starts navigation there, and m_8037_ re-paths to a random nearby spot if the golem is still on
 * its starting block when the 200-tick counter runs out.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class GolemEmptyTravelGoal extends Goal {
    private final GolemWorkHost host;
    private final boolean sorting;
    private BlockPos destination;
    private BlockPos previous;
    private Vec3 moveTo = Vec3.f_82478_;
    private int ticks;

    public GolemEmptyTravelGoal(GolemWorkHost host) {
        this(host, false);
    }

    public GolemEmptyTravelGoal(GolemWorkHost host, boolean sorting) {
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
        // The tick count modulo max(1, workDelay) limits searches; a delay of 20 searches once
        // every twenty ticks, and max keeps zero or negative delays from breaking the modulo.
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level) || host.carried().m_41619_() || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0) {
            return false;
        }
        List<Byte> colors = sorting ? List.of((byte) -1) : host.filters().matchingColors(host.carried(), host.configuration());
        for (byte color : colors) {
            // Only inventories that GolemMarkedInventories reports as having room for the carried
            // stack are considered.
            List<BlockPos> positions = GolemMarkedInventories.withRoom(host, host.carried(), color);
            if (positions.isEmpty()) continue;
            BlockPos selected = BlockPos.f_121853_;
            double nearest = Double.MAX_VALUE;
            double range = host.configuration().range();
            for (BlockPos pos : positions) {
                double distance = host.mob().m_20182_().m_82557_(Vec3.m_82512_(pos));
                // A candidate is skipped if it is not nearer, beyond range (compared squared:
                // range 16 gives 256), the home inventory, or, when sorting, has no any-color face
                // holding the carried item.
                if (distance >= nearest || distance > range * range || pos.equals(host.homeInventory()) || (sorting && host.markers().faces(pos, level.m_46472_().m_135782_(), (byte) -1).stream().noneMatch(face -> !GolemItemTransfer.extract(GolemInventoryViews.single(level, pos, face), host.carried(), host.carried().m_41613_(), host.configuration(), false).m_41619_()))) continue;
                nearest = distance;
                selected = pos;
                // Destination follows each improved candidate, so it ends on the nearest.
                destination = pos;
            }
            // The first color with an acceptable inventory wins, even if a later color has a
            // nearer one.
            if (nearest != Double.MAX_VALUE) {
                moveTo = Vec3.m_82528_(selected);
                return true;
            }
        }
        // Sorting mode never uses the marker fallback.
        if (sorting) return false;
        // Fall back to a matching marker that has no inventory behind it
        for (byte color : colors) {
            for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
                // Takes the first matching marker without a distance check, not the nearest one.
                if ((color != -1 && marker.color() != color) || GolemInventoryViews.exists(level, marker.pos())) continue;
                moveTo = Vec3.m_82528_(marker.pos());
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        ticks = 200;
        // The starting block is recorded so m_8037_ can tell whether the golem got stuck.
        previous = host.mob().m_20183_();
        host.mob().m_21573_().m_26519_(moveTo.f_82479_, moveTo.f_82480_, moveTo.f_82481_, host.navigationSpeed());
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && ticks > 0 && !host.mob().m_21573_().m_26571_();
    }

    @Override
    public void m_8037_() {
        // Nudge to a random nearby spot if the golem has not moved since starting
        if (--ticks == 0 && host.mob().m_20183_().equals(previous)) {
            Vec3 random = DefaultRandomPos.m_148403_(host.mob(), 2, 1);
            // With no random spot, ticks stays 0 and the continue check ends the goal.
            if (random != null) {
                ticks = 20;
                host.mob().m_21573_().m_26519_(random.f_82479_, random.f_82480_, random.f_82481_, host.navigationSpeed());
            }
        }
    }

    @Override
    public void m_8041_() {
        ticks = 0;
        destination = null;
    }
}
