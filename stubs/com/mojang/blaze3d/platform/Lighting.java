// Stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84931_() { }
    public static void m_166384_() { }
}
