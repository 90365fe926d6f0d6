// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    /**
     * Falling flag ignored here.
     */
    public FluidState m_76068_(boolean falling) { return m_76145_(); }
}
