// Stand-in for Minecraft's net.minecraft.client.renderer.ItemModelShaper: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.item.ItemStack;

public class ItemModelShaper {
    private final ModelManager modelManager;
    public ItemModelShaper(ModelManager modelManager) { this.modelManager = modelManager; }
    /**
     * Always null here; the game never returns null.
     */
    public BakedModel m_109406_(ItemStack stack) { return null; }
}
