/*
 * Darkens the screen edges with a vignette texture while a short trigger runs or the player has
 * the death-gaze effect. The client tick counts ticks down and sets enable, and render eases alpha
 * toward enable on each call and draws the texture scaled by it. All state is static and shared
 * between the two handlers.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.TCEffects;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WarpVignette {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/vignette.png");
    private static int ticks;
    private static float alpha;
    private static boolean enable;

    private WarpVignette() {}

    /**
     * Overwrites any remaining count rather than adding to it.
     */
    public static void trigger(int duration) {
        ticks = duration;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Clearing all three fields here hides the vignette at once when f_91074_ or f_91073_ is
        // null.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) { ticks = 0; alpha = 0; enable = false; return; }
        if (minecraft.m_91104_()) return;
        LocalPlayer player = minecraft.f_91074_;
        // Holding ticks at 10 while the effect lasts keeps enable set for nine more ticks after it
        // ends.
        if (player.m_21023_(TCEffects.DEATH_GAZE.get())) ticks = 10;
        enable = ticks > 0;
        // With trigger(3), enable is true for exactly three ticks: ticks goes 3 to 2, 2 to 1, 1 to
        // 0, then enable is false.
        if (enable) ticks--;
    }

    public static void render(GuiGraphics graphics, int width, int height) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        float target = enable ? 1 : 0;
        // Moves alpha 1% of the remaining gap per render call, e.g. from 0 toward 1 it reads 0.01
        // after one call.
        alpha += (target - alpha) * 0.01;
        if (alpha <= 0) return;
        // Pulses the strength by up to 10% either way, following the sine of half the player's
        // f_19797_.
        float value = alpha * (1 + Mth.m_14031_(player.f_19797_ / 2.0F) * 0.1F);
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Color factors ZERO and ONE_MINUS_SRC_COLOR give dst times (1 minus the tinted texel), so
        // brighter texels and a larger value darken more.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        try {
            graphics.m_280246_(value, value, value, 1);
            graphics.m_280163_(TEXTURE, 0, 0, 0, 0, width, height, width, height);
            graphics.m_280262_();
        } finally {
            graphics.m_280246_(1, 1, 1, 1);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
        }
    }
}
