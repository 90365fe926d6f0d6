// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.pipeline;

/**
 * Nothing here touches OpenGL, unlike Minecraft's class, which creates and binds framebuffers.
 */
public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83917_;
    public int f_83918_;
    public final boolean f_83919_;
    protected int f_83920_;
    public RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }
    public void m_83941_(int width, int height, boolean clearError) { f_83915_ = f_83917_ = width; f_83916_ = f_83918_ = height; }
    public void m_83930_() { }
    public void m_83936_(int filter) { }
    public void m_83947_(boolean setViewport) { }
    public int m_83975_() { return f_83920_; }
}
