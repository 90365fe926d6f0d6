// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions: only what this mod calls, with plain bodies.
package net.minecraftforge.client.extensions.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};
    static IClientFluidTypeExtensions of(net.minecraft.world.level.material.Fluid fluid) {
        FluidType type = fluid.getFluidType();
        // A null fluid type gives DEFAULT in this stub; Forge reads the type's render properties
        // with no null check, so it would throw.
        return type != null && type.getRenderPropertiesInternal() instanceof IClientFluidTypeExtensions e ? e : DEFAULT;
    }
    default int getTintColor() { return 0xFFFFFFFF; }
    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
    default ResourceLocation getOverlayTexture() { return null; }
    default ResourceLocation getRenderOverlayTexture(net.minecraft.client.Minecraft mc) { return null; }
    default int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) { return getTintColor(); }
    default int getTintColor(FluidStack stack) { return getTintColor(); }
    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
    default ResourceLocation getFlowingTexture(FluidStack stack) { return getFlowingTexture(); }
}
