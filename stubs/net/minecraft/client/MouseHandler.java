// Stand-in for Minecraft's net.minecraft.client.MouseHandler: only what this mod calls, with plain bodies.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;
    /**
     * Always 0 and false here, unlike Minecraft.
     */
    public double m_91589_() { return xpos; }
    public double m_91594_() { return ypos; }
    public boolean m_91600_() { return mouseGrabbed; }
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
}
