// Stand-in for Minecraft's net.minecraft.client.Screenshot: only what this mod calls, with plain bodies.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    /**
     * Blank image; Minecraft copies the framebuffer pixels.
     */
    public static NativeImage m_92279_(RenderTarget target) { return new NativeImage(target.f_83915_, target.f_83916_, false); }
}
