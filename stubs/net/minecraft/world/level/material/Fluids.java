// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new EmptyFluid();
    public static final FlowingFluid f_76193_ = new WaterFluid();
    public static final FlowingFluid f_76195_ = new LavaFluid();
}
