// Stand-in for Minecraft's net.minecraft.server.ReloadableServerResources: only what this mod calls, with plain bodies.
package net.minecraft.server;

import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;

public class ReloadableServerResources {
    private final TagManager tags = new TagManager();
    private final RecipeManager recipes = new RecipeManager();
    public RecipeManager m_206887_() { return recipes; }
    // The server resources' own reload listeners, which a reload runs before the ones mods add.
    public List<PreparableReloadListener> listeners() { return List.of(tags, recipes); }
    // After a reload: the loaded tags are bound to the registries, then Forge's TagsUpdatedEvent is posted.
    public void m_206868_(net.minecraft.core.RegistryAccess registries) { tags.bind(); MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(registries, false, false)); }
}
