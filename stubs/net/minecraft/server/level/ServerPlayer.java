// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public final ServerPlayerGameMode f_8941_;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_143403_(GameType mode) { if (f_8941_.m_9290_() == mode) return false; f_8941_.m_143473_(mode); return true; }
    public boolean m_9232_() { return disconnected; }
    public void m_9240_() {}
    /**
     * Messages are dropped here; the game sends them to the player's client.
     */
    @Override public void m_213846_(Component message) {}
    public void m_240418_(Component message, boolean overlay) {}
    // Command success feedback reaches the player while the sendCommandFeedback rule is on; errors always do.
    @Override public boolean m_6999_() { return f_8924_.m_129900_().m_46207_(GameRules.f_46144_); }
    @Override public boolean m_7028_() { return true; }
    /**
     * Always false here; the game checks the player's operator level.
     */
    public boolean m_20310_(int level) { return false; }
}
