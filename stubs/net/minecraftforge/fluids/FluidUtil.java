// Stand-in for Forge's net.minecraftforge.fluids.FluidUtil: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

public class FluidUtil {
    public static LazyOptional<IFluidHandlerItem> getFluidHandler(ItemStack itemStack) { return itemStack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM); }
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.m_41619_()) return Optional.empty();
        return getFluidHandler(container.m_255036_(1)).map(h -> h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE)).filter(f -> !f.isEmpty());
    }
    public static LazyOptional<IFluidHandler> getFluidHandler(Level level, BlockPos blockPos, Direction side) {
        var be = level.m_7702_(blockPos);
        return be == null ? LazyOptional.empty() : be.getCapability(ForgeCapabilities.FLUID_HANDLER, side);
    }
}
