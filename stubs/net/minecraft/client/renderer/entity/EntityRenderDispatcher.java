// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private Quaternionf cameraOrientation = new Quaternionf();

    /**
     * Always null here; Minecraft looks up the renderer registered for the entity's type.
     */
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) { return null; }
    public void m_252923_(Quaternionf orientation) { this.cameraOrientation = orientation; }
    public Quaternionf m_253208_() { return cameraOrientation; }
    public void m_6213_(ResourceManager resourceManager) { }
}
