// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;
    private final String name;

    /**
     * Loads no pass file here, so unlike Minecraft it never throws IOException.
     */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation location) throws IOException { this.screenTarget = screenTarget; this.name = location.toString(); }

    public void m_110025_(int width, int height) { }
    public void m_110023_(float partialTick) { }
    @Override public void close() { }
}
