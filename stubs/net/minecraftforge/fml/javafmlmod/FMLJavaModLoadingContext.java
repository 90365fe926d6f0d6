// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: only what this mod calls, with plain bodies.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext extends ModLoadingContext {
    private final IEventBus modEventBus;
    public FMLJavaModLoadingContext(IEventBus modEventBus) { this.modEventBus = modEventBus; }
    public IEventBus getModEventBus() { return modEventBus; }
}
