// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {}
}
