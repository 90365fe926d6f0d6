// Stand-in for Forge's net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    public RegisterClientTooltipComponentFactoriesEvent() {}
    /**
     * Empty body: the factory is dropped, while Forge records it for the component type.
     */
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {}
}
