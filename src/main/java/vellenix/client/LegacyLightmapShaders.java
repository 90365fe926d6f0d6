/*
 * Loads six custom shaders when the mod event bus fires shader registration, storing each instance
 * in a package-private static field through the registration callback. Each field stays null until
 * that event has run. node_alpha, node_add and scanner_screen share one vertex format, and each of
 * the other three uses its own.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="thaumcraft", value=Dist.CLIENT, bus=Mod.EventBusSubscriber.Bus.MOD)
public class LegacyLightmapShaders {
    /**
     * Never instantiated; all state is static.
     */
    private LegacyLightmapShaders(){}

    static ShaderInstance nodeAlpha;
    static ShaderInstance nodeAdd;
    static ShaderInstance screen;
    static ShaderInstance warp;
    static ShaderInstance primalRays;
    static ShaderInstance researchNegative;

    @SubscribeEvent
    public static void register(RegisterShadersEvent event)throws IOException{
        // Constructing a ShaderInstance can throw IOException, which propagates out of the handler
        // and skips every registration after the failing one.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:research_negative"),DefaultVertexFormat.f_85819_),shader->researchNegative=shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:primal_rays"),DefaultVertexFormat.f_85815_),shader->primalRays=shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:warp_post"),DefaultVertexFormat.f_85817_),shader->warp=shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:node_alpha"),DefaultVertexFormat.f_85820_),shader->nodeAlpha=shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:node_add"),DefaultVertexFormat.f_85820_),shader->nodeAdd=shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),ResourceLocation.parse("thaumcraft:scanner_screen"),DefaultVertexFormat.f_85820_),shader->screen=shader);
    }
}
