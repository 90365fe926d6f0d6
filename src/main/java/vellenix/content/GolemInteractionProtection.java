/*
 * Blocks players from interacting with a golem they do not own. The interaction is allowed when
 * the golem has no owner name or the player's profile name matches it. Otherwise the event is
 * cancelled on both sides, and only the server sends the refusal message.
 */
package vellenix.content;

import net.minecraft.network.chat.Component;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class GolemInteractionProtection {

    private GolemInteractionProtection() {}

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof GolemEntity golem)) return;
        String owner = golem.ownerName();
        // An empty owner name leaves the golem open to everyone.
        if (owner.isEmpty() || owner.equals(event.getEntity().getGameProfile().getName())) return;
        if (!event.getLevel().isClientSide()) {
            event.getEntity().sendSystemMessage(Component.translatable("thaumcraft.golem.not_master"));
        }
        // Cancelled on client and server alike so neither side runs the interaction.
        event.setCanceled(true);
    }
}
