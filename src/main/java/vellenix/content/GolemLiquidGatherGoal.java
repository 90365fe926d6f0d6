/*
 * Goal that pulls a needed liquid into the golem's load from adjacent marked fluid handlers and
 * from adjacent liquid blocks. When upgrade 5 is fitted, the pump queue picks which connected
 * block to take. The start check confirms by simulated drains, or by finding a source block with
 * 1000 mB of room, that a gather can succeed. Start stops navigation and sets the watching flag.
 * From tick 10 on, each tick tries to gather, and every success resets the counter. The goal ends
 * after 20 ticks without a gather, or when add clears the watching flag because the load is full.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Drains adjacent fluid handlers and source blocks, using the pump queue when upgraded. */
public class GolemLiquidGatherGoal extends Goal {
    private final GolemWorkHost host;
    /**
     * Kept for the life of the goal, so the queue's state carries over from one run to the next.
     */
    private final GolemPumpQueue queue = new GolemPumpQueue();
    /**
     * Counts ticks since start or since the last gather. It drives both the tick-10 wait and the
     * 20-tick limit.
     */
    private int ticks;

    public GolemLiquidGatherGoal(GolemWorkHost host) {
        this.host = host;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public boolean m_8036_() {
        // With no room left, nothing could be gathered, so the goal does not start.
        if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level) || space() <= 0) return false;
        for (Fluid fluid : GolemLiquidSources.needed(host)) {
            for (GolemMarker marker : GolemLiquidSources.handlers(host, fluid, true)) {
                IFluidHandler source = GolemLiquidSources.at(level, marker.pos(), marker.face());
                if (source != null && !source.drain(new FluidStack(fluid, space()), IFluidHandler.FluidAction.SIMULATE).isEmpty())
                    return true;
            }
            for (BlockPos pos : GolemLiquidSources.adjacentBlocks(host))
                if (space() >= 1000 && GolemLiquidSources.source(level, pos, fluid)) return true;
        }
        return false;
    }

    private int space() {
        // Clamped at zero so a load above the limit never gives negative room. For example, a
        // limit of 4000 with 3500 carried leaves 500, which is too little for a block.
        return Math.max(0, host.configuration().fluidCarryLimit() - host.fluid().getAmount());
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        host.mob().m_21573_().m_26573_();
        host.watchingFluid(true);
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && ticks < 20 && host.watchingFluid();
    }

    @Override
    public void m_8041_() {
        ticks = 0;
        host.watchingFluid(false);
    }

    private void add(ServerLevel level, FluidStack gathered, boolean block) {
        FluidStack current = host.fluid().copy();
        // An empty load takes a copy of the gathered stack. Otherwise only the amount grows, which
        // relies on the tick loop skipping every liquid other than the one carried.
        if (current.isEmpty()) current = gathered.copy();
        else current.grow(gathered.getAmount());
        host.fluid(current);
        // Taking a block always plays at volume 0.2. A handler drain plays only above 200 mB,
        // scaled by the share of the carry limit.
        if (block || gathered.getAmount() > 200) level.m_6269_(null, host.mob(), SoundEvents.f_11918_, SoundSource.NEUTRAL,
                block ? 0.2F : 0.2F * gathered.getAmount() / host.configuration().fluidCarryLimit(),
                1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
        // After a block, watching stops once less than 1000 mB of room remains, since no further
        // block would fit. For example, at a limit of 4000, 3500 carried stops it. After a handler
        // drain, watching stops only at the full limit.
        if (block ? current.getAmount() > host.configuration().fluidCarryLimit() - 1000
                : current.getAmount() >= host.configuration().fluidCarryLimit())
            host.watchingFluid(false);
        // Any gather restarts the 10-tick wait and extends the goal's lifetime.
        ticks = 0;
    }

    @Override
    public void m_8037_() {
        if (++ticks < 10 || !(host.mob().m_9236_() instanceof ServerLevel level)) return;
        for (Fluid fluid : GolemLiquidSources.needed(host)) {
            // Keeps the load to one liquid: once something is carried, every other needed liquid
            // is skipped.
            if (!host.fluid().isEmpty() && host.fluid().getFluid() != fluid) continue;
            for (GolemMarker marker : GolemLiquidSources.handlers(host, fluid, true)) {
                IFluidHandler tank = GolemLiquidSources.at(level, marker.pos(), marker.face());
                if (tank == null || space() == 0) continue;
                // Asks for exactly the free room, so the drain cannot push the load past the
                // limit.
                FluidStack gathered = tank.drain(new FluidStack(fluid, space()), IFluidHandler.FluidAction.EXECUTE);
                if (!gathered.isEmpty()) add(level, gathered, false);
            }
            for (BlockPos adjacent : GolemLiquidSources.adjacentBlocks(host)) {
                if (!GolemLiquidSources.connected(level, adjacent, fluid) || space() < 1000) continue;
                // With upgrade 5, the queue may pick another connected position within range, or
                // null, which skips this neighbour. Without it, only the adjacent block itself is
                // taken.
                BlockPos pos = host.configuration().upgrades(5) > 0
                        ? queue.next(level, adjacent, fluid, host.configuration().range()) : adjacent;
                // The block is replaced first, and 1000 mB is added only if that succeeded.
                if (pos != null && GolemLiquidSources.source(level, pos, fluid)
                        && GolemLiquidSources.takeSource(level, pos, fluid))
                    add(level, new FluidStack(fluid, 1000), true);
            }
        }
    }
}
