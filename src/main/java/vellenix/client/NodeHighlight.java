/*
 * Checks the targeted block's state in the client level against two registered node blocks and
 * cancels the highlight event on a match.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.TCArcane;

/**
 * Suppresses the block outline on aura and energized nodes.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class NodeHighlight {

    private NodeHighlight() {
    }

    @SubscribeEvent
    public static void block(RenderHighlightEvent.Block event) {
        var level = Minecraft.m_91087_().f_91073_;
        // With no client level there is no state to check, so the outline is left alone.
        if (level == null) {
            return;
        }
        var state = level.m_8055_(event.getTarget().m_82425_());
        if (state.m_60713_(TCArcane.ENERGIZED_NODE.get()) || state.m_60713_(TCArcane.AURA_NODE.get())) {
            event.setCanceled(true);
        }
    }
}
