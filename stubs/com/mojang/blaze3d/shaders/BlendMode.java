// Stand-in for Minecraft's com.mojang.blaze3d.shaders.BlendMode: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.shaders;

public class BlendMode {
    private final int srcColorFactor;
    private final int dstColorFactor;
    private final int blendFunc;
    public BlendMode(int srcColorFactor, int dstColorFactor, int blendFunc) { this.srcColorFactor = srcColorFactor; this.dstColorFactor = dstColorFactor; this.blendFunc = blendFunc; }
    public void m_85526_() { }
}
