// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format; this.mode = mode; this.bufferSize = bufferSize; this.affectsCrumbling = affectsCrumbling; this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat m_110508_() { return format; }
    public VertexFormat.Mode m_173186_() { return mode; }
    public int m_110507_() { return bufferSize; }
    public boolean m_110405_() { return affectsCrumbling; }
    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }

    protected static final class Mode {
        public static final VertexFormat.Mode LINES = VertexFormat.Mode.LINES;
        public static final VertexFormat.Mode LINE_STRIP = VertexFormat.Mode.LINE_STRIP;
        public static final VertexFormat.Mode TRIANGLES = VertexFormat.Mode.TRIANGLES;
        public static final VertexFormat.Mode TRIANGLE_STRIP = VertexFormat.Mode.TRIANGLE_STRIP;
        public static final VertexFormat.Mode TRIANGLE_FAN = VertexFormat.Mode.TRIANGLE_FAN;
        public static final VertexFormat.Mode QUADS = VertexFormat.Mode.QUADS;
        private Mode() { }
    }

    /**
     * Every type made here gets a 256 buffer size and no render state, whereas Minecraft's
     * built-in types set their own sizes and state shards.
     */
    private static RenderType simple(String name, VertexFormat format, VertexFormat.Mode mode) { return new CompositeRenderType(name, format, mode, 256, false, false, CompositeState.m_110628_().m_110691_(false)); }
    private static RenderType simple(String name) { return simple(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS); }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) { return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state); }
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) { return m_173215_(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state); }

    /**
     * Each call builds a new instance, unlike Minecraft, which returns one shared constant, so
     * lookups by type identity differ.
     */
    public static RenderType m_110451_() { return simple("solid"); }
    public static RenderType m_110463_() { return simple("cutout"); }
    public static RenderType m_110466_() { return simple("translucent"); }
    /**
     * The texture is ignored here, whereas Minecraft's entity and armor types bind it.
     */
    public static RenderType m_110431_(ResourceLocation texture) { return simple("armor_cutout_no_cull"); }
    public static RenderType m_110446_(ResourceLocation texture) { return simple("entity_solid"); }
    public static RenderType m_110452_(ResourceLocation texture) { return simple("entity_cutout"); }
    public static RenderType m_110458_(ResourceLocation texture) { return simple("entity_cutout_no_cull"); }
    public static RenderType m_110473_(ResourceLocation texture) { return simple("entity_translucent"); }
    public static RenderType m_110488_(ResourceLocation texture) { return simple("entity_decal"); }
    public static RenderType m_110491_(ResourceLocation texture) { return simple("entity_no_outline"); }
    public static RenderType m_269399_(double width) { return simple("debug_line_strip", DefaultVertexFormat.f_85815_, VertexFormat.Mode.DEBUG_LINE_STRIP); }
    public static RenderType solid() { return m_110451_(); }
    public static RenderType cutout() { return m_110463_(); }
    public static RenderType translucent() { return m_110466_(); }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // Setup and clear are empty, unlike Minecraft, which runs each shard's setup and clear
            // from the composite state.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
            this.state = state;
        }
    }

    public static final class CompositeState {
        private CompositeState() { }
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }
        public static CompositeStateBuilder builder() { return m_110628_(); }

        public static class CompositeStateBuilder {
            CompositeStateBuilder() { }
            /**
             * Each builder call ignores its shard, so the built state holds nothing; Minecraft
             * records the shard.
             */
            public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard texture) { return this; }
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) { return this; }
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) { return this; }
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard depthTest) { return this; }
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) { return this; }
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard lightmap) { return this; }
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard overlay) { return this; }
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard writeMask) { return this; }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
