/*
 * At the end of each client tick, skipped with no level loaded or while paused, calls
 * synchronizePassengerPosition on every EldritchCrabEntity in the client level for which m_20159_
 * holds. Running in the END phase places the call after that tick's client updates.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.EldritchCrabEntity;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class CrabPassengerPosition {
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        var minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END
                || minecraft.f_91073_ == null
                || minecraft.m_91104_()) {
            return;
        }
        for (var entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof EldritchCrabEntity crab && crab.m_20159_()) {
                crab.synchronizePassengerPosition();
            }
        }
    }
}
