/*
 * Forwards four client events to JeiInferenceExport, each only when a mod with id "jei" is loaded.
 */
package vellenix.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import vellenix.compat.jei.JeiInferenceExport;

/**
 * Registered for the client dist only, so these handlers are not subscribed on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class InferenceClientEvents {
    /**
     * Queried on every forwarded event, including every client tick. Because each handler checks
     * it first, JeiInferenceExport is only reached when that mod is present.
     */
    private static boolean jei() {
        return ModList.get().isLoaded("jei");
    }

    @SubscribeEvent
    public static void commands(RegisterClientCommandsEvent e) { if (jei()) JeiInferenceExport.commands(e); }

    @SubscribeEvent
    public static void recipes(RecipesUpdatedEvent e) { if (jei()) JeiInferenceExport.recipes(e); }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { if (jei()) JeiInferenceExport.logout(e); }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) { if (jei()) JeiInferenceExport.tick(e); }

    private InferenceClientEvents() {
    }
}
