// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    /**
     * Unlike Minecraft, there are no fixed per-type buffers, so every type shares one builder.
     */
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));
    private final MultiBufferSource.BufferSource crumblingBufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public MultiBufferSource.BufferSource crumblingBufferSource() { return crumblingBufferSource; }
}
