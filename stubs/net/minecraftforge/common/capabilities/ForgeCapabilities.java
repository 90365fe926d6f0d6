// Stand-in for Forge's net.minecraftforge.common.capabilities.ForgeCapabilities: only what this mod calls, with plain bodies.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.IItemHandler;

/**
 * Holds three capabilities built directly from fixed names, whereas Forge obtains them from its
 * capability manager.
 */
public final class ForgeCapabilities {
    private ForgeCapabilities() {}
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("net.minecraftforge.items.IItemHandler");
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>("net.minecraftforge.fluids.capability.IFluidHandler");
    public static final Capability<IFluidHandlerItem> FLUID_HANDLER_ITEM = new Capability<>("net.minecraftforge.fluids.capability.IFluidHandlerItem");
}
