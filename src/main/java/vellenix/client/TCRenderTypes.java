/*
 * Builds the client-side RenderType variants used by this mod, all from RenderType's protected
 * building blocks. Most variants are functions wrapped with Util.m_143827_ or Util.m_143821_ and
 * reached through a public static method of matching name. Most of those take a texture, two also
 * take a flag, and two wrap an existing RenderType with extra blending. PRIMAL_RAYS and
 * ESSENTIA_LIQUID are single instances built when the class loads. Shaders from
 * LegacyLightmapShaders are reached through lambdas, so those fields are read when a shard's
 * supplier runs rather than when a type is built.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderType is what lets the static fields below call its protected factory m_173215_
 * and read its protected shard constants.
 */
public class TCRenderTypes extends RenderType {
    /**
     * The private constructor keeps the class from being instantiated elsewhere; it passes empty
     * setup and clear runnables to the superclass constructor.
     */
    private TCRenderTypes() {
        super("unused", DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, false, () -> {
        }, () -> {
        });
    }

    /**
     * Wraps a given RenderType: the result reuses the format, mode, buffer size and m_110405_ flag
     * read from the original, but gets its own name and true as the sixth argument.
     */
    private static final Function<RenderType, RenderType> DECONSTRUCTION_ITEM = Util.m_143827_(original ->
            new RenderType("thaumcraft_deconstruction_item", original.m_110508_(), original.m_173186_(),
                    original.m_110507_(), original.m_110405_(), true, () -> {
                // The original's m_110185_ runs first so that the blend state set after it takes
                // effect; SRC_ALPHA with ONE adds the incoming colour, scaled by its alpha, onto
                // what is already drawn.
                original.m_110185_();
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            }, () -> {
                // Teardown runs in the reverse order of setup: the blend function goes back to the
                // default before the original's m_110188_ runs.
                RenderSystem.defaultBlendFunc();
                original.m_110188_();
            }) {
            });

    public static RenderType deconstructionItem(RenderType original) {
        return DECONSTRUCTION_ITEM.apply(original);
    }

    /**
     * Wraps a RenderType the same way as DECONSTRUCTION_ITEM, but blends with the default function
     * instead of the additive one, so its teardown is just the original's m_110188_.
     */
    private static final Function<RenderType, RenderType> RESEARCH_MIRROR_ITEM = Util.m_143827_(original ->
            new RenderType("thaumcraft_research_mirror", original.m_110508_(), original.m_173186_(),
                    original.m_110507_(), original.m_110405_(), true, () -> {
                original.m_110185_();
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            }, original::m_110188_) {
            });

    public static RenderType researchMirrorItem(RenderType original) {
        return RESEARCH_MIRROR_ITEM.apply(original);
    }

    /**
     * ELDRITCH_EYE and GHOST_MODEL share format f_85812_, shader f_173066_ and the same shard
     * chain; apart from the name they differ only in the sixth argument (false here, true there)
     * and in passing f_110136_ rather than f_110139_ to m_110685_.
     */
    private static final Function<ResourceLocation, RenderType> ELDRITCH_EYE = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_eldritch_eye", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false,
            CompositeState.m_110628_().m_173292_(f_173066_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110136_).m_110661_(f_110110_)
                    .m_110671_(f_110152_).m_110677_(f_110154_).m_110687_(f_110115_).m_110691_(false)));

    public static RenderType eldritchEye(ResourceLocation texture) {
        return ELDRITCH_EYE.apply(texture);
    }

    /**
     * Built once at class load and takes no texture: it draws TRIANGLES with a buffer size of 1024
     * and is the only type here to pass f_110158_ to m_110661_. The shader lambda reads
     * LegacyLightmapShaders.primalRays each time it is called, so that field does not need to be
     * set when this constant is created.
     */
    public static final RenderType PRIMAL_RAYS = m_173215_("thaumcraft_primal_rays", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.TRIANGLES, 1024, false, false,
            CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> LegacyLightmapShaders.primalRays))
                    .m_110685_(f_110136_).m_110661_(f_110158_)
                    .m_110687_(f_110115_).m_110691_(false));

    /**
     * Uses the nodeAdd shader, the same one NODE and REVEALED_NODE pick when their flag is false,
     * with both texture flags false.
     */
    private static final Function<ResourceLocation, RenderType> PRIMAL_SPRITE = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_primal_sprite", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, false,
            CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> LegacyLightmapShaders.nodeAdd))
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110136_).m_110661_(f_110110_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType primalSprite(ResourceLocation texture) {
        return PRIMAL_SPRITE.apply(texture);
    }

    /**
     * RUNES delegates to additive with the flag false, so it is named thaumcraft_additive_runes.
     * SOFT_PARTICLE is built from the same arguments as SHARP_TRANSLUCENT apart from its name, so
     * changing one does not change the other. BLOOM_PLANT matches SOFT_PARTICLE except that it
     * never calls m_110687_.
     */
    private static final Function<ResourceLocation, RenderType>
            RUNES = Util.m_143827_(texture -> additive(texture, false)),
            SOFT_PARTICLE = Util.m_143827_(texture -> m_173215_("thaumcraft_soft_particle",
                    DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(f_173103_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_).m_110661_(f_110110_)
                            .m_110671_(f_110152_).m_110687_(f_110115_).m_110691_(false))),
            BLOOM_PLANT = Util.m_143827_(texture -> m_173215_("thaumcraft_bloom_plant",
                    DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(f_173103_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_)
                            .m_110691_(false)));

    public static RenderType bloomPlant(ResourceLocation texture) {
        return BLOOM_PLANT.apply(texture);
    }

    public static RenderType softParticle(ResourceLocation texture) {
        return SOFT_PARTICLE.apply(texture);
    }

    /**
     * Uses format f_85812_ and shader f_173073_ and, unlike the other texture variants that share
     * its shard chain, makes no m_110671_ call.
     */
    private static final Function<ResourceLocation, RenderType> INFUSION_RUNES = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_infusion_runes", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false,
            CompositeState.m_110628_().m_173292_(f_173073_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110136_).m_110661_(f_110110_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType infusionRunes(ResourceLocation texture) {
        return INFUSION_RUNES.apply(texture);
    }

    /**
     * Built once at class load on the fixed TextureAtlas.f_118259_. Both texture flags are false
     * here, not the (false, true) that smoothTexture would pick for that atlas, and there is no
     * m_110685_ or m_110687_ call.
     */
    public static final RenderType ESSENTIA_LIQUID = m_173215_("thaumcraft_essentia_liquid",
            DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, false,
            CompositeState.m_110628_().m_173292_(f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(TextureAtlas.f_118259_, false, false))
                    .m_110671_(f_110152_).m_110661_(f_110110_).m_110691_(false));

    /**
     * Not the same as SOFT_PARTICLE despite the near-identical name: this one goes through
     * smoothTexture, passes false as the sixth argument and f_110136_ to m_110685_. SOFT_PARTICLE
     * uses a plain texture shard, true and f_110139_.
     */
    private static final Function<ResourceLocation, RenderType> SOFT_PARTICLES = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_soft_particles", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false,
            false,
            CompositeState.m_110628_().m_173292_(f_173103_).m_173290_(smoothTexture(texture))
                    .m_110685_(f_110136_).m_110661_(f_110110_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType softParticles(ResourceLocation texture) {
        return SOFT_PARTICLES.apply(texture);
    }

    /**
     * Equal to SHARP_TRANSLUCENT except for its name and the use of smoothTexture in place of a
     * plain texture shard.
     */
    private static final Function<ResourceLocation, RenderType> SOFT_TRANSLUCENT = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_soft_translucent", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false,
            true,
            CompositeState.m_110628_().m_173292_(f_173103_).m_173290_(smoothTexture(texture))
                    .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType softTranslucent(ResourceLocation texture) {
        return SOFT_TRANSLUCENT.apply(texture);
    }

    /**
     * WORLD_TRANSLUCENT differs from SHARP_TRANSLUCENT only in its name and in passing f_110114_
     * to m_110687_, the same shard additive uses when its flag is true.
     */
    private static final Function<ResourceLocation, RenderType>
            SHARP_TRANSLUCENT = Util.m_143827_(texture -> m_173215_("thaumcraft_sharp_translucent",
            DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, true, CompositeState.m_110628_()
                    .m_173292_(f_173103_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false))),
            WORLD_TRANSLUCENT = Util.m_143827_(texture -> m_173215_("thaumcraft_world_translucent",
                    DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, true, CompositeState.m_110628_()
                            .m_173292_(f_173103_)
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110139_).m_110661_(f_110110_).m_110671_(f_110152_)
                            .m_110687_(f_110114_).m_110691_(false)));

    public static RenderType sharpTranslucent(ResourceLocation texture) {
        return SHARP_TRANSLUCENT.apply(texture);
    }

    public static RenderType worldTranslucent(ResourceLocation texture) {
        return WORLD_TRANSLUCENT.apply(texture);
    }

    private static final Function<ResourceLocation, RenderType> GHOST_MODEL = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_ghost_model", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
            CompositeState.m_110628_().m_173292_(f_173066_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110139_).m_110661_(f_110110_)
                    .m_110671_(f_110152_).m_110677_(f_110154_).m_110687_(f_110115_).m_110691_(false)));

    public static RenderType ghostModel(ResourceLocation texture) {
        return GHOST_MODEL.apply(texture);
    }

    /**
     * Calls with the same texture but different flags build different types, both under the name
     * thaumcraft_revealed_node. The flag chooses three things: true gives shader nodeAlpha,
     * f_110139_ for m_110685_ and true as the sixth argument, while false gives nodeAdd, f_110136_
     * and false. The shader choice sits inside the supplier but reads only the captured flag, so
     * it stays fixed for a given type.
     */
    private static final BiFunction<ResourceLocation, Boolean, RenderType>
            REVEALED_NODE = Util.m_143821_((texture, translucent) -> m_173215_("thaumcraft_revealed_node",
            DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, translucent,
            CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> translucent ? LegacyLightmapShaders.nodeAlpha : LegacyLightmapShaders.nodeAdd))
                    .m_173290_(smoothTexture(texture))
                    .m_110685_(translucent ? f_110139_ : f_110136_)
                    .m_110661_(f_110110_).m_110663_(f_110111_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false)));

    /**
     * Unlike revealedNode with true, this uses nodeAlpha and f_110139_ yet passes false as the
     * sixth argument, and its texture shard has both flags false instead of going through
     * smoothTexture.
     */
    private static final Function<ResourceLocation, RenderType> REVEALED_ASPECT = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_revealed_aspect", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false,
            false,
            CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> LegacyLightmapShaders.nodeAlpha))
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110139_).m_110661_(f_110110_)
                    .m_110663_(f_110111_).m_110671_(f_110152_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType revealedAspect(ResourceLocation texture) {
        return REVEALED_ASPECT.apply(texture);
    }

    public static RenderType revealedNode(ResourceLocation texture, boolean translucent) {
        return REVEALED_NODE.apply(texture, translucent);
    }

    /**
     * Handles the flag the same way as REVEALED_NODE; the only other differences are the name
     * thaumcraft_node and the absence of the m_110663_(f_110111_) call.
     */
    private static final BiFunction<ResourceLocation, Boolean, RenderType>
            NODE = Util.m_143821_((texture, translucent) -> m_173215_(
            "thaumcraft_node", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256, false, translucent,
            CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> translucent ? LegacyLightmapShaders.nodeAlpha : LegacyLightmapShaders.nodeAdd))
                    .m_173290_(smoothTexture(texture)).m_110671_(f_110152_)
                    .m_110661_(f_110110_)
                    .m_110685_(translucent ? f_110139_ : f_110136_)
                    .m_110687_(f_110115_).m_110691_(false)));

    public static RenderType node(ResourceLocation texture, boolean translucent) {
        return NODE.apply(texture, translucent);
    }

    /**
     * LENS is additive with the flag true, so it is named thaumcraft_additive_lens and passes
     * f_110114_ to m_110687_. SCREEN is the only type here to pass f_110153_ to m_110671_ and true
     * to m_110691_, and it makes no m_110687_ call.
     */
    private static final Function<ResourceLocation, RenderType>
            LENS = Util.m_143827_(texture -> additive(texture, true)),
            SCREEN = Util.m_143827_(texture -> m_173215_("thaumcraft_scanner_screen", DefaultVertexFormat.f_85820_,
                    Mode.QUADS, 256, false, true,
                    CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> LegacyLightmapShaders.screen))
                            .m_173290_(smoothTexture(texture)).m_110685_(f_110139_)
                            .m_110661_(f_110110_).m_110671_(f_110153_)
                            .m_110691_(true)));

    public static RenderType runes(ResourceLocation texture) {
        return RUNES.apply(texture);
    }

    /**
     * Same arguments as SHARP_TRANSLUCENT apart from the name, except that it makes no m_110687_
     * call.
     */
    private static final Function<ResourceLocation, RenderType> ORB = Util.m_143827_(texture -> m_173215_(
            "thaumcraft_aspect_orb", DefaultVertexFormat.f_85820_, Mode.QUADS, 256, false, true,
            CompositeState.m_110628_().m_173292_(f_173103_)
                    .m_173290_(new TextureStateShard(texture, false, false)).m_110685_(f_110139_)
                    .m_110661_(f_110110_).m_110671_(f_110152_).m_110691_(false)));

    public static RenderType orb(ResourceLocation texture) {
        return ORB.apply(texture);
    }

    public static RenderType lens(ResourceLocation texture) {
        return LENS.apply(texture);
    }

    public static RenderType screen(ResourceLocation texture) {
        return SCREEN.apply(texture);
    }

    /**
     * Picks TextureStateShard's blur and mipmap flags from the texture: TextureAtlas.f_118259_
     * gives (false, true) and any other texture gives (true, false). The check uses equals, so a
     * separately built ResourceLocation with the same namespace and path also counts as that
     * atlas.
     */
    private static TextureStateShard smoothTexture(ResourceLocation texture) {
        boolean atlas = texture.equals(TextureAtlas.f_118259_);
        return new TextureStateShard(texture, !atlas, atlas);
    }

    /**
     * Shared by RUNES and LENS. The flag chooses both the name suffix and the m_110687_ shard:
     * true gives thaumcraft_additive_lens with f_110114_, and false gives
     * thaumcraft_additive_runes with f_110115_. Every texture passed with the same flag gets a
     * type of the same name.
     */
    private static RenderType additive(ResourceLocation texture, boolean depthWrite) {
        return m_173215_("thaumcraft_additive_" + (depthWrite ? "lens" : "runes"), DefaultVertexFormat.f_85820_,
                Mode.QUADS, 256, false, false, CompositeState.m_110628_().m_173292_(f_173103_)
                        .m_173290_(new TextureStateShard(texture, false, false)).m_110685_(f_110136_)
                        .m_110661_(f_110110_).m_110671_(f_110152_)
                        .m_110687_(depthWrite ? f_110114_ : f_110115_).m_110691_(false));
    }
}
