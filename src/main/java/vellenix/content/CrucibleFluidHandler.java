/*
 * Exposes the crucible's water store to Forge as a single tank that accepts only water. fill and
 * drain pass the simulate or execute flag through to the contents. The change callback runs only
 * when an executed call actually moved water, so simulations leave no trace. getFluidInTank builds
 * a new stack from the current amount on every call, so callers cannot change the tank by editing
 * it.
 */
package vellenix.content;

import java.util.Objects;

import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Single water tank (tank zero) backed by the crucible contents. */
public class CrucibleFluidHandler implements IFluidHandler
{
    private final CrucibleContents contents;
    /**
     * Run after each executed fill or drain that moved a nonzero amount, never after a simulation
     * or a refused call.
     */
    private final Runnable changed;

    public CrucibleFluidHandler(CrucibleContents contents,Runnable changed)
    {
        this.contents=Objects.requireNonNull(contents);
        this.changed=Objects.requireNonNull(changed);
    }

    @Override
    public int getTanks()
    {
        return 1;
    }

    /**
     * Every index-taking read goes through here, so any tank other than 0 throws instead of
     * returning an empty tank.
     */
    private static void check(int tank)
    {
        if(tank!=0)
            throw new IndexOutOfBoundsException("Crucible has only tank zero");
    }

    @Override
    public FluidStack getFluidInTank(int tank)
    {
        check(tank);
        return contents.water()==0?FluidStack.EMPTY:new FluidStack(Fluids.f_76193_,contents.water());
    }

    @Override
    public int getTankCapacity(int tank)
    {
        check(tank);
        return CrucibleContents.WATER_CAPACITY;
    }

    @Override
    public boolean isFluidValid(int tank,FluidStack stack)
    {
        check(tank);
        return stack.getFluid()==Fluids.f_76193_;
    }

    @Override
    public int fill(FluidStack resource,FluidAction action)
    {
        // Empty or non-water stacks are refused before the contents are asked. Otherwise the
        // accepted amount may be smaller than offered once capacity is reached, e.g. 1000 of 2000
        // into an empty tank.
        if(resource.isEmpty()||!isFluidValid(0,resource))
            return 0;

        int accepted=contents.fill(resource.getAmount(),action.execute());
        if(accepted>0&&action.execute())
            changed.run();
        return accepted;
    }

    @Override
    public FluidStack drain(FluidStack resource,FluidAction action)
    {
        // The typed drain only checks the fluid type, then hands off to the amount-based drain, so
        // a water request behaves exactly like draining that many mB.
        return resource.isEmpty()||!isFluidValid(0,resource)?FluidStack.EMPTY
                :drain(resource.getAmount(),action);
    }

    @Override
    public FluidStack drain(int maximum,FluidAction action)
    {
        // Removing zero, whether from an empty tank or a zero request, returns the empty stack and
        // does not run the callback.
        int removed=contents.drain(maximum,action.execute());
        if(removed==0)
            return FluidStack.EMPTY;
        if(action.execute())
            changed.run();
        return new FluidStack(Fluids.f_76193_,removed);
    }
}
