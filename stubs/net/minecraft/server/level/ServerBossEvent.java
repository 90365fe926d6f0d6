// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new HashSet<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }
    /**
     * Only records the player; the game also shows them the bar.
     */
    public void m_6543_(ServerPlayer player) { players.add(player); }
    public void m_6539_(ServerPlayer player) { players.remove(player); }
}
