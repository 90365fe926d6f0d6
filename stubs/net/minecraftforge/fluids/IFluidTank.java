// Stand-in for Forge's net.minecraftforge.fluids.IFluidTank: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids;

public interface IFluidTank {
    FluidStack getFluid();
    int getFluidAmount();
    int getCapacity();
    boolean isFluidValid(FluidStack stack);
    int fill(FluidStack resource, net.minecraftforge.fluids.capability.IFluidHandler.FluidAction action);
    FluidStack drain(int maxDrain, net.minecraftforge.fluids.capability.IFluidHandler.FluidAction action);
    FluidStack drain(FluidStack resource, net.minecraftforge.fluids.capability.IFluidHandler.FluidAction action);
}
