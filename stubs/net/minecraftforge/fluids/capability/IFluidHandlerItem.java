// Stand-in for Forge's net.minecraftforge.fluids.capability.IFluidHandlerItem: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
