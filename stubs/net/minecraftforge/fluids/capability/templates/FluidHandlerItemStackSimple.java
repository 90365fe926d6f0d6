// Stand-in for Forge's net.minecraftforge.fluids.capability.templates.FluidHandlerItemStackSimple: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids.capability.templates;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

public class FluidHandlerItemStackSimple implements IFluidHandlerItem, ICapabilityProvider {
    public static final String FLUID_NBT_KEY = "Fluid";
    private final LazyOptional<IFluidHandlerItem> holder = LazyOptional.of(() -> this);
    protected ItemStack container;
    protected int capacity;
    public FluidHandlerItemStackSimple(ItemStack container, int capacity) { this.container = container; this.capacity = capacity; }
    @Override public ItemStack getContainer() { return container; }
    public FluidStack getFluid() { CompoundTag tag = container.m_41783_(); if (tag == null || !tag.m_128441_(FLUID_NBT_KEY)) return FluidStack.EMPTY; return FluidStack.loadFluidStackFromNBT(tag.m_128469_(FLUID_NBT_KEY)); }
    protected void setFluid(FluidStack fluid) { container.m_41784_().m_128365_(FLUID_NBT_KEY, fluid.writeToNBT(new CompoundTag())); }
    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int tank) { return getFluid(); }
    @Override public int getTankCapacity(int tank) { return capacity; }
    @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }
    public boolean canFillFluidType(FluidStack fluid) { return true; }
    public boolean canDrainFluidType(FluidStack fluid) { return true; }
    @Override public int fill(FluidStack resource, FluidAction doFill) {
        if (container.m_41613_() != 1 || resource.isEmpty() || !canFillFluidType(resource)) return 0;
        if (!getFluid().isEmpty()) return 0;
        int fillAmount = Math.min(capacity, resource.getAmount());
        if (fillAmount == capacity) { if (doFill.execute()) { FluidStack filled = resource.copy(); filled.setAmount(fillAmount); setFluid(filled); } return fillAmount; }
        return 0;
    }
    @Override public FluidStack drain(FluidStack resource, FluidAction action) { if (container.m_41613_() != 1 || resource.isEmpty() || !resource.isFluidEqual(getFluid())) return FluidStack.EMPTY; return drain(resource.getAmount(), action); }
    @Override public FluidStack drain(int maxDrain, FluidAction action) {
        if (container.m_41613_() != 1 || maxDrain <= 0) return FluidStack.EMPTY;
        FluidStack contained = getFluid();
        if (contained.isEmpty() || !canDrainFluidType(contained)) return FluidStack.EMPTY;
        int drainAmount = Math.min(contained.getAmount(), maxDrain);
        if (drainAmount == capacity) { FluidStack drained = contained.copy(); if (action.execute()) setContainerToEmpty(); return drained; }
        return FluidStack.EMPTY;
    }
    protected void setContainerToEmpty() { CompoundTag tag = container.m_41783_(); if (tag != null) tag.m_128473_(FLUID_NBT_KEY); }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction facing) { return ForgeCapabilities.FLUID_HANDLER_ITEM.orEmpty(capability, holder); }
    public static class SwapEmpty extends FluidHandlerItemStackSimple {
        protected final ItemStack emptyContainer;
        public SwapEmpty(ItemStack container, ItemStack emptyContainer, int capacity) { super(container, capacity); this.emptyContainer = emptyContainer; }
        @Override protected void setContainerToEmpty() { super.setContainerToEmpty(); container = emptyContainer; }
    }
}
