/*
 * Ends flight in the Outer Lands. On the server, at the end of every twentieth player tick, a
 * flying player without creative build ability who is not a spectator loses flight and sees a grey
 * italic message.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Stops non-creative, non-spectator players from flying in the Outer Lands. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class OuterLandsRestrictions {
    private OuterLandsRestrictions() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0
                || player.m_150110_().f_35937_
                || player.m_5833_()
                || !player.m_9236_().m_46472_().equals(TCEldritch.OUTER_LANDS)
                || !player.m_150110_().f_35935_) return;
        player.m_150110_().f_35935_ = false;
        // Sends the changed abilities to the client so its flight state matches the server's.
        player.m_6885_();
        player.m_213846_(Component.m_237115_("tc.break.fly")
                .m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY));
    }
}
