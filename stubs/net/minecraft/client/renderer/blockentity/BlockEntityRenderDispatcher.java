// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher implements ResourceManagerReloadListener {
    /**
     * Always null, unlike Minecraft's lookup.
     */
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) { return null; }
    public void m_6213_(ResourceManager resourceManager) { }
}
