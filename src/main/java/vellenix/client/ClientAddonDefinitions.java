/*
 * Accepts the addon definitions the server sends, ignoring any packet that did not arrive over the
 * Connection reached through m_91403_().m_104910_(). The packet's fingerprint must equal the local
 * fingerprintNow() value, and its research JSON is then handed to ResearchDefinitions. A change in
 * that JSON bumps ClientBrowserRecipes.dataVersion and closes any open research browser or reader
 * screen. The last accepted research is kept in a static field across packets, and logout clears
 * it together with the client research and wand data.
 */
package vellenix.client;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.network.AddonDefinitionsPacket;
import vellenix.research.ResearchDefinitions;

import thaumcraft.api.wands.WandAttributes;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientAddonDefinitions {
    /**
     * Holds a deep copy of the last research accepted. It is null before the first packet and
     * after logout, so the first packet after a login always counts as a change.
     */
    private static JsonObject previousResearch;
    public static void receive(AddonDefinitionsPacket packet, Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null || minecraft.m_91403_().m_104910_() != source) {
            return;
        }
        try {
            // A mismatch throws into the catch below, where it is logged and its message is passed
            // to source.m_129507_.
            if (!packet.fingerprint().equals(AddonDefinitionsPacket.fingerprintNow())) {
                throw new IllegalArgumentException(
                        "Client and server have different aspect/wand/upgrade definitions. Install matching addon versions.");
            }
            ResearchDefinitions.accept(packet.research());
            if (!packet.research().equals(previousResearch)) {
                // The copy means later changes to the packet's object cannot alter the value
                // compared against next time.
                previousResearch = packet.research().deepCopy();
                ClientBrowserRecipes.dataVersion++;
            }
            // Open book screens were built from the old definitions, so the session is closed and
            // the screen is set to null.
            if (minecraft.f_91080_ instanceof ResearchBrowserScreen || minecraft.f_91080_ instanceof ResearchReaderScreen) {
                ClientBookSession.close();
                minecraft.m_91152_(null);
            }
        } catch (RuntimeException error) {
            VelleNix.LOGGER.error("Unable to synchronize addon definitions", error);
            source.m_129507_(Component.m_237113_("Thaumcraft addon definition mismatch: " + error.getMessage()));
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        previousResearch = null;
        ResearchDefinitions.clearClient();
        WandAttributes.clearClient();
    }

}
