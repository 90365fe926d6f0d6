/*
 * Passes browser recipe packets to the replaceable receiver, which by default does nothing, and
 * only when they come over the Connection reached through m_91403_().m_104910_().
 */
package vellenix.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;

import vellenix.network.BrowserRecipesPacket;

public class ClientBrowserRecipes {
    /**
     * Incremented by ClientAddonDefinitions when the research JSON changes.
     */
    public static int dataVersion;
    public static Consumer<BrowserRecipesPacket> receiver = recipes -> {};

    public static void receive(BrowserRecipesPacket packet, Connection source) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.m_91403_() != null && mc.m_91403_().m_104910_() == source) receiver.accept(packet);
    }
}
