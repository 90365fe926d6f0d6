/*
 * Runs up to four full-screen effects, each switched on by a player status effect while the
 * shaders option in the client config is enabled. Before the GUI is drawn, each active effect
 * renders in turn. Effects 0 and 2 build and resize a JSON post chain on first use, while 1 and 3
 * use a screen pass, flagged for effect 3. Per-effect resources live in STATES and are released
 * whenever the effect is inactive, checked both at tick end and at render time. A failure disables
 * that effect until reload clears it, and every attempt restores the saved GL state afterwards.
 */
package vellenix.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;

import vellenix.config.TCConfig;
import vellenix.content.TCEffects;

/// Desaturation and hunger are JSON post chains; blurred vision and sun-scorned use a screen pass.
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WarpPostEffects {
    /**
     * NAMES and STATES are parallel to the effect index used by active and render. Only entries 0
     * and 2 are looked up by path.
     */
    private static final String[] NAMES = { "desaturatetc", "blurred_vision", "hunger", "sunscorned" };
    private static final State[] STATES = { new State(), new State(), new State(), new State() };

    private WarpPostEffects() {
    }

    /**
     * Releases every resource and clears the failure flag, so each effect rebuilds on its next
     * active frame.
     */
    public static void reload(ResourceManager resources) {
        for (State state : STATES) {
            close(state);
            state.failed = false;
        }
    }

    private static boolean active(int index) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !TCConfig.CLIENT.shaders.get())
            return false;
        LocalPlayer player = mc.f_91074_;
        // Index 0, named desaturatetc, is driven by the death gaze effect. Any index above 2 maps
        // to sun-scorned.
        return switch (index) {
            case 0 -> player.m_21023_(TCEffects.DEATH_GAZE.get());
            case 1 -> player.m_21023_(TCEffects.BLURRED_VISION.get());
            case 2 -> player.m_21023_(TCEffects.UNNATURAL_HUNGER.get());
            default -> player.m_21023_(TCEffects.SUN_SCORNED.get());
        };
    }

    /**
     * Fields are nulled after closing, so a repeated close does nothing and the next render builds
     * fresh resources.
     */
    private static void close(State state) {
        if (state.chain != null) {
            state.chain.close();
            state.chain = null;
        }
        if (state.screen != null) {
            state.screen.close();
            state.screen = null;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // At the end of each tick, resources for effects that are no longer active are released
        // even when nothing renders.
        if (event.phase != TickEvent.Phase.END)
            return;
        for (int i = 0; i < STATES.length; i++) {
            if (!active(i))
                close(STATES[i]);
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Pre event) {
        for (int i = 0; i < STATES.length; i++)
            render(event, i);
    }

    private static void render(RenderGuiEvent.Pre event, int index) {
        State state = STATES[index];
        if (!active(index)) {
            close(state);
            return;
        }
        // A failed effect stays off until reload, rather than throwing again every frame.
        if (state.failed)
            return;
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget target = mc.m_91385_();
        // The shader, texture 0, depth write mask and blend enable are saved so the finally block
        // can put them back.
        ShaderInstance previousShader = RenderSystem.getShader();
        int previousTexture = RenderSystem.getShaderTexture(0);
        boolean previousDepthMask = org.lwjgl.opengl.GL11.glGetBoolean(org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK);
        boolean previousBlend = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND);
        try {
            event.getGuiGraphics().m_280262_();
            if (index == 1 || index == 3) {
                if (state.screen == null)
                    state.screen = new WarpScreenPass();
                state.screen.process(target, index == 3);
                // This return still passes through the finally block, so the state is restored for
                // the screen pass too.
                return;
            }
            if (state.chain == null) {
                state.chain = new PostChain(mc.m_91097_(), mc.m_91098_(), target,
                        ResourceLocation.parse("thaumcraft:shaders/post/" + NAMES[index] + ".json"));
                // Setting the size to -1 forces the resize below to run once for a newly built
                // chain.
                state.width = state.height = -1;
            }
            // The chain is resized only when the main target's dimensions change.
            if (state.width != target.f_83915_ || state.height != target.f_83916_) {
                state.chain.m_110025_(target.f_83915_, target.f_83916_);
                state.width = target.f_83915_;
                state.height = target.f_83916_;
            }
            event.getGuiGraphics().m_280262_();
            // The chain draws over the whole screen without blending, depth testing or culling.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.resetTextureMatrix();
            state.chain.m_110023_(event.getPartialTick());
        } catch (Exception error) {
            // The half-built resources are released and the effect is marked failed. The error is
            // logged with the effect name.
            close(state);
            state.failed = true;
            LogUtils.getLogger().warn("Unable to render TC4 post effect {} ; retrying after resource reload", NAMES[index], error);
        } finally {
            // The finally block rebinds the main target, restores the saved values and turns
            // culling and depth testing back on with LEQUAL. Blending is set back to its saved
            // enabled state.
            target.m_83947_(true);
            new BlendMode(770, 771, 32774).m_85526_();
            RenderSystem.depthMask(previousDepthMask);
            RenderSystem.setShader(() -> previousShader);
            RenderSystem.setShaderTexture(0, previousTexture);
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.defaultBlendFunc();
            if (previousBlend)
                RenderSystem.enableBlend();
            else
                RenderSystem.disableBlend();
        }
    }

    /**
     * Per-effect resources. width and height record the size the chain was last resized to.
     */
    private static class State {
        PostChain chain;
        WarpScreenPass screen;
        int width, height;
        boolean failed;
    }
}
