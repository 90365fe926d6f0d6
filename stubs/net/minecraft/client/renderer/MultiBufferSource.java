// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
    default VertexConsumer getBuffer(RenderType type) { return m_6299_(type); }

    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder, Map.of()); }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) { this.f_109904_ = builder; this.f_109905_ = fixedBuffers; }

        @Override public VertexConsumer m_6299_(RenderType type) { BufferBuilder b = f_109905_.get(type); return b != null ? b : f_109904_; }
        /**
         * Draws nothing here, unlike Minecraft, which ends and draws every pending batch.
         */
        public void m_109911_() { }
        public void m_109912_(RenderType type) { }
        public void endBatch() { m_109911_(); }
        public void endBatch(RenderType type) { m_109912_(type); }
    }
}
