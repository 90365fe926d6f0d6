// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) { this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message; }

    /**
     * Draws nothing in this stub, where the game renders the widget whenever it is visible.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    /**
     * Drops the tooltip here, unlike the game, which keeps it to show on hover.
     */
    public void m_257544_(Tooltip tooltip) { }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }
    @Override public boolean m_5953_(double mouseX, double mouseY) { return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_; }
    public int getX() { return x; }
    public int getY() { return y; }
}
