// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.nio.file.Path;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /**
     * Allocates no native pixel memory here, unlike Minecraft's.
     */
    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; }
    public void m_85066_(Path path) throws IOException { }
    @Override public void close() { }
    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}
