// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: only what this mod calls, with plain bodies.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final Connection connection;
    private final RecipeManager recipeManager = new RecipeManager();
    public ClientPacketListener(Connection connection) { this.connection = connection; }
    public Connection m_104910_() { return connection; }
    public Connection getConnection() { return connection; }
    public RecipeManager m_105141_() { return recipeManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
}
