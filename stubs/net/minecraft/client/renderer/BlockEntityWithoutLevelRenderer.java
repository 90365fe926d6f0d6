// Stand-in for Minecraft's net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer implements ResourceManagerReloadListener {
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityModelSet entityModelSet;

    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) { this.blockEntityRenderDispatcher = dispatcher; this.entityModelSet = models; }

    public void m_6213_(ResourceManager resourceManager) { }
    /**
     * Renders nothing here; Minecraft draws special item models such as chests, shields and
     * tridents.
     */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) { }
}
