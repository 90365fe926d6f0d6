// Stand-in for Minecraft's com.mojang.blaze3d.shaders.Uniform: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public void m_142617_(int value) { }
    public void m_5985_(float value) { }
    /**
     * Stores nothing here, unlike Minecraft's Uniform.
     */
    public void set(int value) { m_142617_(value); }
    public void set(float value) { m_5985_(value); }
}
