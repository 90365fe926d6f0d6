// Stand-in for Minecraft's net.minecraft.server.ReloadableServerResources: only what this mod calls, with plain bodies.
package net.minecraft.server;

import net.minecraft.world.item.crafting.RecipeManager;

public class ReloadableServerResources {
    private final RecipeManager recipes = new RecipeManager();
    public RecipeManager m_206887_() { return recipes; }
    public void m_206868_(net.minecraft.core.RegistryAccess registries) {}
}
