// Stand-in for Forge's net.minecraftforge.common.MinecraftForge: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
