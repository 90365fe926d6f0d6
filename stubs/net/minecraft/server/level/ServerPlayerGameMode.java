// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: only what this mod calls, with plain bodies.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    public GameType m_9290_() { return gameModeForPlayer; }
    /**
     * Only swaps the stored modes; the game also updates abilities and informs clients.
     */
    public boolean m_143473_(GameType mode) { if (mode == gameModeForPlayer) return false; previousGameModeForPlayer = gameModeForPlayer; gameModeForPlayer = mode; return true; }
    public void m_7712_() {}
    public void m_214168_(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {}
    /**
     * Nothing is broken or used here; the game performs these actions.
     */
    public boolean m_9280_(BlockPos pos) { return false; }
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
}
