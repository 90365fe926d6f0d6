// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: only what this mod calls, with plain bodies.
package com.mojang.blaze3d.platform;

/**
 * Nothing sets these fields, so sizes read 0 and the scale 1; Minecraft's follow the live window.
 */
public class Window {
    private int width;
    private int height;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale = 1.0;
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
    public int m_85445_() { return guiScaledWidth; }
    public int m_85446_() { return guiScaledHeight; }
    public double m_85449_() { return guiScale; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
}
