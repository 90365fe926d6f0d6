// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher implements ResourceManagerReloadListener {
    private final BlockModelShaper blockModelShaper;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(BlockModelShaper blockModelShaper) { this.blockModelShaper = blockModelShaper; }

    public BlockModelShaper m_110907_() { return blockModelShaper; }
    public ModelBlockRenderer m_110937_() { return modelRenderer; }
    public BakedModel m_110910_(BlockState state) { return blockModelShaper.m_110893_(state); }
    /**
     * Draws nothing here; Minecraft renders the state's model into the buffers with the given
     * light and overlay.
     */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) { }
    public void m_6213_(ResourceManager resourceManager) { }
}
