/*
 * Throws the host's carried stack at a nearby marker that has no inventory behind it and whose
 * color matches the item's filter. target() finds that marker and runs both at start and on every
 * continue check. Once the drop succeeds the carried stack is empty, so target() returns null and
 * the goal ends; the 200-tick counter also caps how long it can run.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GolemEmptyDropGoal extends Goal {
    private final GolemWorkHost host;
    private int ticks;

    public GolemEmptyDropGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    // Nearby marker of a matching color that has no inventory behind it
    private BlockPos target() {
        // Needs work enabled, a server level, a non-empty carried stack, and a navigation whose
        // m_26571_ reports true.
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level) || host.carried().m_41619_() || !host.mob().m_21573_().m_26571_()) {
            return null;
        }
        // A color of -1 from the filter matches markers of any color.
        for (byte color : host.filters().matchingColors(host.carried(), host.configuration())) {
            for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
                if ((color != -1 && marker.color() != color) || GolemInventoryViews.exists(level, marker.pos())) continue;
                // The first marker found within 2 blocks (squared distance under 4) wins, in color
                // order, then marker order.
                if (host.mob().m_20182_().m_82557_(Vec3.m_82512_(marker.pos())) < 4.0D) return marker.pos();
            }
        }
        return null;
    }

    @Override
    public boolean m_8036_() {
        return target() != null;
    }

    @Override
    public void m_8056_() {
        ticks = 200;
        BlockPos pos = target();
        if (pos == null || !(host.mob().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        PathfinderMob mob = host.mob();
        // The thrown entity holds a copy of the carried stack and starts at the mob's mid-height.
        ItemEntity item = new ItemEntity(level, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2.0F, mob.m_20189_(), host.carried().m_41777_());
        // The velocity is the offset divided by 3, so the speed grows with the distance.
        item.m_20334_((pos.m_123341_() + 0.5D - mob.m_20185_()) / 3.0D,
                0.1D + (pos.m_123342_() + 0.5D - item.m_20186_()) / 3.0D,
                (pos.m_123343_() + 0.5D - mob.m_20189_()) / 3.0D);
        item.m_32010_(10);
        // The carried stack is cleared and host.action() is called only if the level accepts the
        // entity; otherwise the golem keeps its stack.
        if (level.m_7967_(item)) {
            host.carried(ItemStack.f_41583_);
            host.action();
        }
    }

    @Override
    public boolean m_8045_() {
        // Ends when the counter runs out or no marker qualifies any longer.
        return ticks > 0 && m_8036_();
    }

    @Override
    public void m_8037_() {
        ticks--;
    }
}
