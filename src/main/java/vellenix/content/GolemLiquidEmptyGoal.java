/*
 * Goal that, once the golem carries a liquid, is within 5 blocks of home and the home handler
 * still wants that liquid, fills the home fluid handler in a single step when it starts. Whatever
 * does not fit stays on the host. Because the continuation check always returns false, the work is
 * done in the start method only.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Delivers carried liquid directly into the home fluid handler. */
public class GolemLiquidEmptyGoal extends Goal {
    private final GolemWorkHost host;

    public GolemLiquidEmptyGoal(GolemWorkHost host) {
        this.host = host;
        // Claims the MOVE and LOOK flags, so other goals holding those flags cannot run alongside
        // it.
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The liquid must be in the list from GolemLiquidSources.needed, so a filter or a full
        // home tank keeps the golem holding its load.
        return host.workEnabled() && !host.fluid().isEmpty()
                && GolemWorkRange.reaches(host, host.home(), 5.0)
                && GolemLiquidSources.needed(host).contains(host.fluid().getFluid());
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
        host.mob().m_21573_().m_26573_();
        BlockPos pos = host.homeInventory();
        // The range check uses home() but the handler is read at homeInventory() on homeFacing(),
        // so those two positions can differ.
        IFluidHandler target = GolemLiquidSources.at(level, pos, host.homeFacing());
        if (target == null) return;
        FluidStack carried = host.fluid().copy();
        int filled = target.fill(carried, IFluidHandler.FluidAction.EXECUTE);
        // The carried amount is reduced by exactly what the handler accepted, and the remainder is
        // written back to the host.
        carried.shrink(filled);
        host.fluid(carried);
        host.watchingFluid(false);
        // A sound plays only above 200 mB. Volume is 0.2 times filled divided by the carry limit,
        // capped at 0.2. For example, 1000 of 4000 gives 0.05. Pitch is 1.0 plus 0.3 times the
        // difference of two random draws.
        if (filled > 200) level.m_6269_(null, host.mob(), SoundEvents.f_11918_, SoundSource.NEUTRAL,
                Math.min(0.2F, 0.2F * filled / host.configuration().fluidCarryLimit()),
                1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
        // Reports the home block with the same old and new state so that listeners are told of the
        // change.
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 2);
    }
}
