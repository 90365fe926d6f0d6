// Stand-in for Forge's net.minecraftforge.client.event.RegisterShadersEvent: only what this mod calls, with plain bodies.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }
    public ResourceProvider getResourceProvider() { return resourceProvider; }
    /**
     * Calls onLoaded at once here; Forge only queues the pair, and the game runs the callback
     * later.
     */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shaderInstance); }
}
