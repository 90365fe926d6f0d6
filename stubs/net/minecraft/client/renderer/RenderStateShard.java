// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.f_110133_ = name; this.setupState = setupState; this.clearState = clearState; }
    public void m_110185_() { setupState.run(); }
    public void m_110188_() { clearState.run(); }
    @Override public String toString() { return f_110133_; }

    /**
     * Setup and clear are empty here; Minecraft's transparency shards enable blending with their
     * blend functions.
     */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> { }, () -> { });
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    /**
     * No shader supplier here, whereas Minecraft's matching shards supply specific game shaders.
     */
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard();
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard();
    protected static final ShaderStateShard f_173103_ = new ShaderStateShard();
    /**
     * These boolean shards do nothing on setup here; Minecraft toggles lightmap, overlay or
     * culling.
     */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always", 519);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<net.minecraft.client.renderer.ShaderInstance>> shader;
        public ShaderStateShard(Supplier<net.minecraft.client.renderer.ShaderInstance> shader) { super("shader", () -> { }, () -> { }); this.shader = Optional.of(shader); }
        public ShaderStateShard() { super("shader", () -> { }, () -> { }); this.shader = Optional.empty(); }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) { super("texture", setupState, clearState); }
        EmptyTextureStateShard() { this(() -> { }, () -> { }); }
        protected Optional<ResourceLocation> m_142706_() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        protected boolean f_110329_;
        protected boolean f_110330_;
        /**
         * Never bound here; Minecraft's setup binds the texture using the blur and mipmap flags.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super(() -> { }, () -> { }); this.texture = Optional.of(texture); this.f_110329_ = blur; this.f_110330_ = mipmap; }
        @Override protected Optional<ResourceLocation> m_142706_() { return texture; }
    }

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean f_110226_;
        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) { super(name, setupState, clearState); this.f_110226_ = enabled; }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> { }, () -> { }, lightmap); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> { }, () -> { }, overlay); }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> { }, () -> { }, cull); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The function is ignored; Minecraft's setup applies it as the depth test.
         */
        public DepthTestStateShard(String name, int function) { super("depth_test", () -> { }, () -> { }); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are ignored; Minecraft sets colour and depth write masks from them.
         */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) { super("write_mask_state", () -> { }, () -> { }); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(java.util.OptionalDouble width) { super("line_width", () -> { }, () -> { }); }
        LineStateShard(Optional<Double> width) { super("line_width", () -> { }, () -> { }); }
    }
}
