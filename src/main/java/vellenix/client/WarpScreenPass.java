/*
 * Runs a three-stage full-screen warp shader over a render target, passing the image through two
 * private offscreen targets so no draw reads the target it writes. process rebuilds the pair when
 * the main target's size changes, turns off blending, depth and culling, then draws main into
 * first, first into second and second back into main. Each stage gives the shader a pass number.
 * close releases the pair.
 */
package vellenix.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

import org.lwjgl.opengl.GL11;

import vellenix.VelleNix;

class WarpScreenPass {
    private TextureTarget first;
    private TextureTarget second;
    private int frames;

    void close() {
        // Nulling each field after release makes a second close do nothing and makes the next
        // process rebuild both targets.
        if (first != null) { first.m_83930_(); first = null; }
        if (second != null) { second.m_83930_(); second = null; }
    }

    void process(RenderTarget main, boolean gaze) {
        if (LegacyLightmapShaders.warp == null) throw new IllegalStateException("Warp shader unavailable");
        // Both targets are rebuilt together when first is missing or its f_83915_/f_83916_ differ
        // from main's, so second always matches first's size.
        if (first == null || first.f_83915_ != main.f_83915_ || first.f_83916_ != main.f_83916_) {
            close();
            first = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
            second = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
            first.m_83936_(GL11.GL_LINEAR);
            second.m_83936_(GL11.GL_LINEAR);
        }
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.disableCull();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        com.mojang.blaze3d.systems.RenderSystem.colorMask(true, true, true, true);
        // The pre-increment makes capture true only on the 120th call; frames keeps counting and
        // close never resets it, so later calls skip capture.
        boolean capture = ++frames == 120;
        if (capture) capture(main, "input");
        // Gaze switches the first two stages from passes 0 and 1 to 2 and 3; the last stage always
        // uses pass 4.
        draw(main, first, gaze ? 2 : 0);
        if (capture) capture(first, "first");
        draw(first, second, gaze ? 3 : 1);
        if (capture) capture(second, "second");
        draw(second, main, 4);
        if (capture) capture(main, "output");
    }

    private static void capture(RenderTarget target, String phase) {
        // Capturing needs the JVM property tc4.warpCapture set to true, for example
        // -Dtc4.warpCapture=true, and writes screenshots/warp-<phase>.png.
        if (!Boolean.getBoolean("tc4.warpCapture")) return;
        try (NativeImage image = Screenshot.m_92279_(target)) {
            Path path = Path.of("screenshots", "warp-" + phase + ".png");
            Files.createDirectories(path.getParent());
            image.m_85066_(path); VelleNix.LOGGER.info("Warp framebuffer {}: texture={} size={}x{} glError={}", phase, target.m_83975_(), target.f_83915_, target.f_83916_, GL11.glGetError());
        } catch (IOException exception) { VelleNix.LOGGER.warn("Warp capture failed", exception); }
    }

    private static void draw(RenderTarget source, RenderTarget target, int pass) {
        // Guards against a target sampling its own texture while being drawn into.
        if (source == target) throw new IllegalArgumentException("Framebuffer feedback");
        target.m_83947_(true);
        RenderSystem.setShader(() -> LegacyLightmapShaders.warp); RenderSystem.setShaderTexture(0, source.m_83975_());
        LegacyLightmapShaders.warp.m_173356_("Pass").m_142617_(pass);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Corners at -1..1 with texture coordinates 0..1 make one quad cover the whole target,
        // e.g. corner (-1,-1) samples (0,0).
        builder.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        builder.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        builder.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        builder.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
