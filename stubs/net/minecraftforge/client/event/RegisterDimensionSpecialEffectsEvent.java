// Stand-in for Forge's net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    public RegisterDimensionSpecialEffectsEvent() {}
    /**
     * Empty body; Forge keeps the effects for this dimension type.
     */
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {}
}
