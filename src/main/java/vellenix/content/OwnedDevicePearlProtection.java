/*
 * Cancels the join of any ender pearl entering a server level when an OwnedDeviceBlockEntity lies
 * within five blocks, on every axis, of the pearl's block position. The thrower, if it is a
 * player, gets a chat message, and the pearl is discarded.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Removes ender pearls that join the level within a five-block inclusive cube of an owned device. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class OwnedDevicePearlProtection {
    private OwnedDevicePearlProtection() {}

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ThrownEnderpearl pearl)) return;
        BlockPos origin = pearl.m_20183_();
        // Scans 11 x 11 x 11 = 1331 positions and stops at the first device found; pearls are
        // checked only as they join, not while they fly.
        for (BlockPos pos : BlockPos.m_121940_(
                origin.m_7918_(-5, -5, -5), origin.m_7918_(5, 5, 5))) {
            if (!(level.m_7702_(pos) instanceof OwnedDeviceBlockEntity)) continue;
            if (pearl.m_19749_() instanceof Player player) player.m_5661_(Component.m_237115_(
                    "thaumcraft.ward.pearl_blocked").m_130944_(
                    ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
            // Cancelling keeps the pearl out of the level, and discarding marks it removed so the
            // caller sees it gone.
            event.setCanceled(true);
            pearl.m_146870_();
            return;
        }
    }
}
