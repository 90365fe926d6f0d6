// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: only what this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /**
     * Sends no packet here, unlike the game.
     */
    public void m_105208_(int containerId, int buttonId) { }
}
